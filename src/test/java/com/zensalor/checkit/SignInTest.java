/*
 * Signs in and out through AppAuth against SignInService. Before each test the service starts at
 * the configured base address, and a browser package is installed with a signatures array set on
 * its package info. signInInBrowser then plays each hop by hand: the management activity, the
 * browser's HTTP request, the redirect receiver, and the result delivered back to the running
 * MainActivity. The tests then check preferences, toasts, the settings bar and the menu.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import signin.SignInService;

/**
 * Sign-in and sign-out. The sign-in service is the stand-in in stubs/signin; the
 * test plays the browser and the host's part between the activities AppAuth starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The application whose shadow records every activity started across AppAuth's hops.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServiceAndInstallBrowser() throws Exception {
        // Started before each test, so the authorize address answers with a redirect.
        SignInService.start(app.getString(R.string.sso_base_url));
        // AppAuth takes a full browser, from a signed package.
        ComponentName browser = AppDriver.installBrowser();
        // Sets a signatures array on the installed browser's package info, which is read in place
        // of a real signed package.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(browser.getPackageName()).signatures = new Signature[0];
    }

    @Test
    public void signInFromTheSettingsBarEndsSignedInOnSettings() throws Exception {
        MainActivity main = AppDriver.startOnboarded(2);
        openSettings(main);
        AppDriver.tap(AppDriver.view(main, R.id.settings_userProfile_bar));
        String code = signInInBrowser(main);

        // The code from the redirect is stored as ACCESS_TOKEN in the activity's own preferences,
        // and the logged-in flag is set.
        assertTrue(AppPreferences.isLoggedInUser(main));
        assertEquals(code, main.getPreferences(0).getString("ACCESS_TOKEN", null));
        assertEquals("You are logged in.", ShadowToast.getTextOfLatestToast());
        assertEquals(ScreenId.SETTINGS, AppDriver.top(main));
        // The user bar now shows only "Log out", and the profile section is visible.
        assertEquals(Collections.singletonList("Log out"), AppDriver.texts(AppDriver.view(main, R.id.settings_userProfile_bar)));
        assertEquals(View.VISIBLE, AppDriver.view(main, R.id.settings_profile).getVisibility());
    }

    @Test
    public void signInFromTheOnboardingPromptReturnsToFavourites() throws Exception {
        MainActivity main = AppDriver.startAt(2, true, true, true);
        // The idle lets the prompt modal appear, and its first button starts sign-in.
        AppDriver.idle(600);
        assertEquals(ScreenId.MODAL, AppDriver.top(main));
        AppDriver.tap(((LinearLayout) AppDriver.view(main, R.id.modal_buttonLayout)).getChildAt(0));
        signInInBrowser(main);

        assertTrue(AppPreferences.isLoggedInUser(main));
        assertEquals(ScreenId.FAVOURITES, AppDriver.top(main));
        // After sign-in the favourites login menu item is hidden.
        assertFalse(main.optionsMenu.findItem(R.id.action_favourites_login).isVisible());
    }

    @Test
    public void signOutAsksAndOnlyYesClearsTheTokenAndTheFlag() throws Exception {
        // Seeds a signed-in state: the flag in the app preferences and the token in the
        // "MainActivity" preferences file, which getPreferences(0) on that activity reads.
        AppDriver.prefs().edit().putBoolean("IsLoggedInUser", true).commit();
        app.getSharedPreferences("MainActivity", 0).edit().putString("ACCESS_TOKEN", "code-1").commit();
        MainActivity main = AppDriver.startOnboarded(2);
        openSettings(main);
        View bar = AppDriver.view(main, R.id.settings_userProfile_bar);

        AppDriver.tap(bar);
        LinearLayout buttons = AppDriver.view(main, R.id.modal_buttonLayout);
        assertEquals(Arrays.asList("Yes", "No"), AppDriver.texts(buttons));
        // The second button, No, closes the modal and leaves both the flag and the token as they
        // were.
        AppDriver.tap(buttons.getChildAt(1));
        assertEquals(ScreenId.SETTINGS, AppDriver.top(main));
        assertTrue(AppPreferences.isLoggedInUser(main));
        assertEquals("code-1", main.getPreferences(0).getString("ACCESS_TOKEN", null));

        AppDriver.tap(bar);
        // Yes clears the flag and sets the token to an empty string. The key stays, because the
        // null default is not returned.
        AppDriver.tap(((LinearLayout) AppDriver.view(main, R.id.modal_buttonLayout)).getChildAt(0));
        assertFalse(AppPreferences.isLoggedInUser(main));
        assertEquals("", main.getPreferences(0).getString("ACCESS_TOKEN", null));
        assertEquals("You are logged out.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Log in / Register"), AppDriver.texts(bar));
    }

    private static void openSettings(MainActivity main) {
        // Opens settings through the options menu, then idles so the screen shows.
        Shadows.shadowOf(main).clickMenuItem(R.id.action_home_settings);
        AppDriver.idle(300);
    }

    /**
     * Plays the browser and the host from the activity AppAuth starts to the result it sends, which
     * goes to the running MainActivity (singleTop). Returns the code the sign-in service gave.
     */
    private String signInInBrowser(MainActivity main) throws Exception {
        ShadowApplication host = Shadows.shadowOf(app);
        // The first started activity must be AppAuth's management activity. Its setup starts the
        // browser intent, and pausing and stopping it matches the browser coming to the front.
        AppDriver.waitUntil(() -> host.peekNextStartedActivity() != null);
        Intent start = host.getNextStartedActivity();
        assertEquals(AuthorizationManagementActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, start).setup();
        Intent browse = host.getNextStartedActivity();
        management.pause().stop();

        // Plays the browser with an HTTP request to the authorize address with redirects off. The
        // 302's Location header is the redirect URI carrying the code.
        HttpURLConnection connection = (HttpURLConnection) new URL(browse.getDataString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        // The redirect, sent as a browsable VIEW intent, must resolve to AppAuth's receiver
        // activity. Running that activity starts the management activity again.
        Intent view = new Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo receiver = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(RedirectUriReceiverActivity.class.getName(), receiver.activityInfo.name);
        Robolectric.buildActivity(RedirectUriReceiverActivity.class, view).setup();

        // Feeding that intent to the management activity and resuming it makes it start
        // MainActivity with the result. That intent is handed over with callActivityOnNewIntent,
        // since MainActivity is singleTop and already running.
        management.newIntent(host.getNextStartedActivity()).restart().resume();
        Intent result = host.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), result.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, result);
        AppDriver.idle(500);
        // Returns the code from the redirect, which callers compare with the stored token.
        return redirect.getQueryParameter("code");
    }
}
