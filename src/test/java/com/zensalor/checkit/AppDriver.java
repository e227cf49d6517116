/*
 * Runs the app under Robolectric the way a user would, then drives it through its views. splash
 * starts the local service, points the API base URL at it, clears static state left by an earlier
 * test, runs SplashActivity and captures the intent it starts. start, startAt and startOnboarded
 * build on splash, and the latter two write preferences first. Taps, touches and back presses each
 * advance the main looper by fixed times so transitions finish, while waitUntil alternates real
 * sleeps with looper time for background work. Other helpers find views and tiles, read texts,
 * save screenshots and register apps in the package manager.
 */
package com.zensalor.checkit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensalor.checkit.api.API;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.util.SessionHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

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
        // Fields are set by name through reflection, so renaming any of them makes every test fail
        // here with NoSuchFieldException.
        setStatic(AppPreferences.class, "userPrefs", null);
        setStatic(AppPreferences.class, "favouritePrefs", null);
        setStatic(CheckItDatabase.class, "instance", null);
        setStatic(Class.forName("com.zensalor.checkit.util.ClickGuard"), "locked", false);
        SessionHolder.clearAll();
        // FileProvider caches each authority's folders, which are the last test's temporary ones.
        setStatic(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // With the singleton gone, the next getInstance builds one on the new application,
        // carrying no receivers from the last test.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Reaches private fields too, but only those the type declares itself; getDeclaredField does
     * not find inherited fields.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Starts SplashActivity and lets its delay pass; returns the intent it starts MainActivity with.
     * The app's web service is the stand-in on this machine (one per JVM), set before any service
     * class loads.
     */
    public static Intent splash() throws Exception {
        // Set before resetAppState and before SplashActivity runs, so the app's requests go to
        // this address from the start.
        API.baseUrl = Service.start();
        resetAppState();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1100 ms of looper time covers the splash delay; if that delay ever grows past it,
        // nothing is started and the returned intent is null.
        idle(1100);
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Starts the app from SplashActivity and opens the MainActivity it starts.
     */
    public static MainActivity start() throws Exception {
        // The splash's intent is passed on so MainActivity gets the same extras as on a device;
        // visible attaches the window, which touch and screenshot need for positions and sizes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, splash()).setup().visible().get();
        idle(500);
        return main;
    }

    /**
     * Starts the app for a user of the given country who left onboarding with the given steps done.
     */
    public static MainActivity startAt(int country, boolean disclaimerDone, boolean privacyDone, boolean helpDone) throws Exception {
        // commit writes synchronously, so the values are stored before the activity reads them;
        // the disclaimer and privacy steps each set both an accepted flag and a hide flag.
        prefs().edit().putInt("SelectedLanguage", country)
                .putBoolean("AcceptedDisclaimer", disclaimerDone).putBoolean("HideDisclaimer", disclaimerDone)
                .putBoolean("AcceptedPrivacyPolicy", privacyDone).putBoolean("HidePrivacyPolicy", privacyDone)
                .putBoolean("ViewedOnboardingHelp", helpDone).commit();
        return start();
    }

    /**
     * Starts the app as a returning user of the given country who has finished onboarding.
     */
    public static MainActivity startOnboarded(int countryId) throws Exception {
        prefs().edit().putBoolean("CompletedOnboarding", true).commit();
        return startAt(countryId, true, true, true);
    }

    /**
     * The content view of a registered screen, attached or not.
     */
    public static View screen(MainActivity activity, ScreenId id) {
        // Looks the screen up in the navigator's registry, so it works for screens not currently
        // shown; an id that was never registered gives a null screen and a NullPointerException.
        return activity.getNavigator().screens.get(id).getContentView();
    }

    public static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, giving background threads real time too.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms real sleep plus 50 ms looper time, which is about 5 s of
        // wall time and 10 s of looper time before it gives up.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(50);
        }
        // Checked once more after the loop, so a condition reached on the last round still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    /**
     * Taps a view, then lets the screen transitions and the tap guard's 200 ms pass.
     */
    public static void tap(View view) {
        // performClick calls the click listener directly and skips touch dispatch, so touch
        // handling such as TouchImageView's onTouchEvent does not run.
        view.performClick();
        idle(300);
    }

    /**
     * Taps the view with the id and returns the screen on top once the transition has passed.
     */
    public static ScreenId tap(MainActivity activity, int id) {
        // This is 300 ms of idle inside tap plus 300 ms here, 600 ms in all, before the top screen
        // is read.
        tap(view(activity, id));
        idle(300);
        return top(activity);
    }

    /**
     * Presses back and returns the screen on top once the transition has passed.
     */
    public static ScreenId back(MainActivity activity) {
        activity.onBackPressed();
        idle(500);
        return top(activity);
    }

    /**
     * The screen on top of the navigator's back stack.
     */
    public static ScreenId top(MainActivity activity) {
        return activity.getNavigator().backStack.peek();
    }

    /**
     * Touches the middle of a view as a finger does: down and up through the window, then idles.
     */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: a view at (40, 100) sized 200 by 80 gives (140, 140).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatched from the root, so the touch goes through normal hit testing and reaches
        // whatever view is on top at that point, which need not be this view.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down, a short press that the view takes as a
        // click.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /**
     * The tappable tile under root whose label is name (tiles as TileBuilder lays them out).
     */
    public static View tile(View root, String name) {
        // Searches depth first and returns the first match in child order, or null; a matching
        // label gives its parent's first child, which is the tappable part of the tile.
        if (root instanceof TextView && name.equals(((TextView) root).getText().toString())) {
            return ((ViewGroup) root.getParent()).getChildAt(0);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = tile(((ViewGroup) root).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Opens home for a returning user of the country, touches the crops button and taps the crop's tile.
     */
    public static MainActivity openCrop(int countryId, String crop) throws Exception {
        MainActivity activity = startOnboarded(countryId);
        // Uses touch rather than tap, so the touch goes through the views' touch handling as a
        // finger's would.
        touch(view(activity, R.id.homeScreen_cropsAndDeficiencies));
        touch(tile(view(activity, R.id.myCrops_scrollingView), crop));
        return activity;
    }

    public static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        // The message names the id's resource entry, so a failure shows which view was missing.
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
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out.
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
        // The window must already be laid out; a decor view of zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Installs a browser in the host, as a device has: it opens http and https addresses (VIEW,
     * DEFAULT and BROWSABLE).
     */
    public static ComponentName installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // If the activity is already registered, it is kept rather than added a second time.
        packages.addActivityIfNotPresent(browser);
        // This filter has VIEW, BROWSABLE, no host, and both http and https, so
        // BrowserSelector.isFullBrowser accepts it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
        return browser;
    }

    /**
     * Installs an app in the host whose activity takes the given intent.
     */
    public static void installApp(Intent handled, String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        // Registered against this one intent rather than through an intent filter.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(handled, info);
    }

    /**
     * The stored user preferences, to preset a test's state before start().
     */
    public static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("CheckIT_UserData", 0);
    }

    /**
     * Taps the action bar's up arrow.
     */
    public static void tapUp(Activity activity) {
        ViewGroup toolbar = view(activity, R.id.main_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The up arrow is taken to be the toolbar's first ImageButton child; any image button
            // placed before it would be tapped instead.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no up arrow");
    }
}
