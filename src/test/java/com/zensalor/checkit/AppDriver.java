package com.zensalor.checkit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensalor.checkit.api.API;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.util.SessionHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import service.Service;

/**
 * Drives the app as a user does: starts it from SplashActivity, taps views, waits for screens.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * Clears what the app keeps in static fields, which outlive one test's application.
     */
    public static void resetAppState() throws Exception {
        setStatic(AppPreferences.class, "userPrefs", null);
        setStatic(AppPreferences.class, "favouritePrefs", null);
        setStatic(CheckItDatabase.class, "instance", null);
        setStatic(Class.forName("com.zensalor.checkit.util.ClickGuard"), "locked", false);
        SessionHolder.clearAll();
        setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Starts SplashActivity, lets its delay pass and opens the MainActivity it starts. The app's
     * web service is the stand-in on this machine (one per JVM), set before any service class loads.
     */
    public static MainActivity start() throws Exception {
        API.baseUrl = Service.start();
        resetAppState();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1100);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle(500);
        return main;
    }

    /**
     * Starts the app as a returning user of the given country who has finished onboarding.
     */
    public static MainActivity startOnboarded(int countryId) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("CheckIT_UserData", 0).edit()
                .putInt("SelectedLanguage", countryId)
                .putBoolean("AcceptedDisclaimer", true).putBoolean("HideDisclaimer", true)
                .putBoolean("AcceptedPrivacyPolicy", true).putBoolean("HidePrivacyPolicy", true)
                .putBoolean("ViewedOnboardingHelp", true).putBoolean("CompletedOnboarding", true)
                .commit();
        return start();
    }

    public static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, giving background threads real time too.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(50);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    /**
     * Taps a view, then lets the screen transitions and the tap guard's 200 ms pass.
     */
    public static void tap(View view) {
        view.performClick();
        idle(300);
    }

    public static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        return view;
    }

    /**
     * The texts of the shown text views under root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /**
     * Draws the activity's window into target/name.png.
     */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
