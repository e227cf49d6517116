/*
 * Static helpers for MainActivity: a runtime-permission gate, preference writes, asset copying,
 * console logging and device queries such as screen size, orientation, network and app version.
 * Permission requests share two static maps: resetPermissionMaps fills permissionCodes, and
 * requestPermission looks the permission up there, stores the caller's PermissionCallback in
 * pendingPermissionTasks, then either asks the system or calls back at once. Because
 * permissionCodes starts empty, resetPermissionMaps must run before any requestPermission, or
 * every request throws KeyException.
 */
package com.zensalor.checkit.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zensalor.checkit.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyException;
import java.util.HashMap;

public class DeviceUtils {

    /**
     * Maps each permission name to the request code passed to requestPermissions; only permissions
     * listed here can be requested.
     */
    public static HashMap<String, Integer> permissionCodes = new HashMap<>();
    /**
     * Holds one callback per permission that is waiting for a result; a second request for the
     * same permission replaces the earlier callback. Nothing in this class removes entries.
     */
    public static HashMap<String, PermissionCallback> pendingPermissionTasks = new HashMap<>();

    /**
     * Multiplies by the activity's display density, then truncates: 10 dp at density 1.5 gives 15,
     * and 10 dp at density 1.33 gives 13.3, returned as 13.
     */
    public static int dpToPx(MainActivity context, int dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Replaces both maps, so any callbacks still pending are dropped, then registers
     * external-storage writes under request code 1.
     */
    public static void resetPermissionMaps() {
        permissionCodes = new HashMap<>();
        pendingPermissionTasks = new HashMap<>();
        permissionCodes.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0x01);
    }

    /**
     * Throws KeyException before asking the system if the permission has no code. The callback is
     * stored even when permission is already granted; in that case it runs synchronously here,
     * otherwise the answer comes later with the mapped request code.
     */
    public static void requestPermission(MainActivity context, String permission, PermissionCallback callback) throws KeyException {
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);

        if (permissionCodes.containsKey(permission)) {
            pendingPermissionTasks.put(permission, callback);
        } else {
            throw new KeyException("No Key found in PERMISSION_RESPONSE_ID of value " + permission + ". Add it to the list");
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] permissionArray = new String[]{permission};
            ActivityCompat.requestPermissions(context, permissionArray, permissionCodes.get(permission));
        } else {
            callback.onPermissionGranted();
        }
    }

    public static void savePreference(MainActivity context, String keyName, String value) {
        // getPreferences is scoped to this activity class, so these values are separate from other
        // activities' preferences.
        SharedPreferences sharedPref = context.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(keyName, value);
        // commit writes synchronously on the calling thread; its success flag is ignored.
        editor.commit();
    }

    public static void logException(Exception exception) {
        System.out.println("Caught Exception:");
        exception.printStackTrace();
        System.out.println("\n========================");
    }

    public static void log(String message) {
        System.out.println(message);
    }

    /**
     * Copies an asset into the app's external Pictures directory, overwriting any file with that
     * name. Every failure is printed and swallowed, so callers cannot tell whether the copy
     * happened.
     */
    public static void copyAssetToExternal(String assetFileName, String externalFileName, MainActivity context) {
        InputStream in = null;

        try {
            in = context.getAssets().open(assetFileName);
            File outFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), externalFileName);

            OutputStream out = new FileOutputStream(outFile);

            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected static Long cachedTime = null;

    /**
     * Estimates the physical diagonal from pixels divided by dots per inch on each axis. A
     * 1080x1920 screen at 420 dpi gives about 2.57 by 4.57 inches, a 5.2-inch diagonal, so it is
     * not a tablet; 6.5 inches or more counts as one.
     */
    public static boolean isTablet(AppCompatActivity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        return diagonalInches >= 6.5;
    }

    public static boolean isRightToLeft(AppCompatActivity context) {
        return context.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * MATCH_DEFAULT_ONLY limits the check to activities with the default category, the ones an
     * implicit startActivity can reach.
     */
    public static boolean isIntentResolvable(MainActivity context, Intent intent){
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(MainActivity context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * A null activity yields false. True means only that some network is active, not that it
     * reaches the internet.
     */
    public static boolean isNetworkAvailable(MainActivity context) {
        if (context == null) {
            log("Returning false cause no activity");
            return false;
        }

        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();

        return networkInfo != null;
    }

    /**
     * Formats the version name followed by the version code in parentheses, for example "2.1
     * (14)"; any failure yields "Unknown Version".
     */
    public static String getAppVersion(MainActivity context)
    {
        try
        {
            PackageInfo myPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return myPackageInfo.versionName + " (" + myPackageInfo.versionCode + ")";
        }
        catch(Exception e){
            return "Unknown Version";
        }
    }
}
