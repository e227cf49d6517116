/*
 * Walks every settings bar on a phone and on a tablet layout, and changes the country from
 * settings. openSettings starts onboarded with no active network and opens settings from the home
 * menu. AppDriver.tap with an id returns the screen on top afterwards, which is how each bar's
 * target is checked. On a phone each bar pushes its screen and back returns to settings. On the
 * tablet settings stays on top, and the chosen screen becomes the only child of the right column.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalor.checkit.screens.ScreenManager.ScreenId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Settings from the home menu: each bar opens its screen, on phones in place of settings and on tablets in its
 * right column.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static MainActivity openSettings() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(2);
        // No network: the contact window's fetch fails at once instead of going out.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        // Clicks the home menu's settings item and requires SETTINGS on top afterwards.
        assertEquals(ScreenId.SETTINGS, AppDriver.tap(activity, R.id.action_home_settings));
        return activity;
    }

    @Test
    public void eachBarOpensItsScreenOnAPhone() throws Exception {
        MainActivity activity = openSettings();
        // The label is built from the build's version name and version code.
        assertEquals("Version 1.0 (1)", AppDriver.<TextView>view(activity, R.id.settings_versionLabel).getText().toString());
        // A change of screen size pauses the shown screens; a phone's settings has no right column.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());

        assertEquals(ScreenId.FAVOURITES, AppDriver.tap(activity, R.id.settings_favourites_bar));
        // Screens reached from settings hide their onboarding continue buttons, and favourites
        // still lists two crops.
        assertEquals(View.GONE, AppDriver.view(activity, R.id.userProfile_continueButton).getVisibility());
        assertEquals(2, ((ViewGroup) AppDriver.view(activity, R.id.userProfile_cropsList)).getChildCount());
        AppDriver.back(activity);

        assertEquals(ScreenId.DISCLAIMER, AppDriver.tap(activity, R.id.settings_disclaimer_bar));
        // The disclaimer is matched by prefix among all texts of the screen window.
        assertTrue(AppDriver.texts(activity.screenWindow).stream().anyMatch(t -> t.startsWith("The information in this app")));
        assertEquals(View.GONE, AppDriver.view(activity, R.id.disclaimer_continueButton).getVisibility());
        AppDriver.back(activity);

        assertEquals(ScreenId.PRIVACY_POLICY, AppDriver.tap(activity, R.id.settings_privacy_bar));
        WebView web = AppDriver.view(activity, R.id.disclaimer_webview);
        // The privacy policy loads a bundled asset page for EN, and the window's first text is its
        // title.
        assertEquals("file:///android_asset/privacyPolicies/EN.htm", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy policy", AppDriver.texts(activity.screenWindow).get(0));
        AppDriver.back(activity);

        assertEquals(ScreenId.HELP_LIST, AppDriver.tap(activity, R.id.settings_help_bar));
        assertEquals(ScreenId.HELP, AppDriver.tap(activity, R.id.helpList_productsBar));
        View help = AppDriver.screen(activity, ScreenId.HELP);
        assertTrue(AppDriver.texts(help).contains("Swipe between the product ranges."));
        assertEquals(View.GONE, help.findViewById(R.id.help_continueButton).getVisibility());
        // A height above zero shows the help pager was laid out, not only inflated.
        assertTrue(help.findViewById(R.id.help_pager).getHeight() > 0);
        // Read to the last page, then open the other topic: it starts on page 1 with its forward arrow.
        AppDriver.tap(help.findViewById(R.id.help_RightArrow));
        AppDriver.tap(help.findViewById(R.id.help_RightArrow));
        // After two forward taps the right arrow is at alpha 0, which marks the last page.
        assertEquals(0f, help.findViewById(R.id.help_RightArrow).getAlpha(), 0f);
        // A pause rebuilds the pages, and page 1 shows its forward arrow again.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        AppDriver.idle(300);
        // The idle lets the rebuild finish before the arrow's alpha is read.
        assertEquals(1f, help.findViewById(R.id.help_RightArrow).getAlpha(), 0f);
        AppDriver.back(activity);
        // The crops topic reuses the same HELP screen view, which now shows the crops text and
        // starts with its forward arrow showing.
        assertEquals(ScreenId.HELP, AppDriver.tap(activity, R.id.helpList_crops_bar));
        assertTrue(AppDriver.texts(help).contains("Pick your crop from the list."));
        assertEquals(1f, help.findViewById(R.id.help_RightArrow).getAlpha(), 0f);
        // Two backs go from help to help list to settings, so the contact bar can be tapped.
        AppDriver.back(activity);
        AppDriver.back(activity);

        assertContactWindowOpens(activity);
    }

    @Test
    public void changingTheCountryOutsideOnboardingShowsTheCountryChangedModal() throws Exception {
        MainActivity activity = openSettings();
        assertEquals(ScreenId.COUNTRY_SELECT, AppDriver.tap(activity, R.id.settings_changeCountry_bar));
        // Reached from settings, the country screen hides its continue button; picking a row
        // applies the change at once.
        assertEquals(View.GONE, AppDriver.view(activity, R.id.select_country_continueButton).getVisibility());

        LinearLayout rows = AppDriver.view(activity, R.id.select_country_countryList);
        // Taps the second country row. SelectedLanguage then becomes 82, and a modal reports the
        // change in that language.
        AppDriver.tap(rows.getChildAt(1).findViewById(R.id.list_item_countryName));
        AppDriver.idle(300);

        assertEquals(ScreenId.MODAL, AppDriver.top(activity));
        assertTrue(AppDriver.texts(activity.screenWindow).contains("تم تغيير البلد"));
        assertEquals(82, AppDriver.prefs().getInt("SelectedLanguage", -1));
        // The modal's first button returns to SETTINGS, and the settings texts now come in the new
        // language as well.
        AppDriver.tap(((ViewGroup) AppDriver.view(activity, R.id.modal_buttonLayout)).getChildAt(0));
        AppDriver.idle(300);
        assertEquals(ScreenId.SETTINGS, AppDriver.top(activity));
        assertTrue(AppDriver.texts(activity.screenWindow).contains("الإعدادات"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void eachBarShowsItsScreenInTheRightColumnOnATablet() throws Exception {
        MainActivity activity = openSettings();
        // After the idle, the tablet's right column already holds FAVOURITES, with SETTINGS on
        // top.
        AppDriver.idle(500);
        ViewGroup column = AppDriver.view(activity, R.id.settings_rightColumn);
        assertSame(AppDriver.screen(activity, ScreenId.FAVOURITES), column.getChildAt(0));

        int[] bars = {R.id.settings_changeCountry_bar, R.id.settings_disclaimer_bar, R.id.settings_privacy_bar, R.id.settings_help_bar};
        ScreenId[] shown = {ScreenId.COUNTRY_SELECT, ScreenId.DISCLAIMER, ScreenId.PRIVACY_POLICY, ScreenId.HELP_LIST};
        // Each bar keeps SETTINGS on top and puts its screen in the column. A child count of 1
        // shows the previous screen was removed, not stacked.
        for (int i = 0; i < bars.length; i++) {
            assertEquals(ScreenId.SETTINGS, AppDriver.tap(activity, bars[i]));
            assertEquals(1, column.getChildCount());
            assertSame(AppDriver.screen(activity, shown[i]), column.getChildAt(0));
        }
        // The help list's crops bar opens HELP inside the column, and the tablet back button
        // returns the column to the help list.
        AppDriver.tap(activity, R.id.helpList_crops_bar);
        assertSame(AppDriver.screen(activity, ScreenId.HELP), column.getChildAt(0));
        assertTrue(AppDriver.texts(column).contains("Pick your crop from the list."));
        assertTrue(column.findViewById(R.id.help_pager).getHeight() > 0);
        AppDriver.tap(activity, R.id.help_tabletBackButton);
        assertSame(AppDriver.screen(activity, ScreenId.HELP_LIST), column.getChildAt(0));

        assertContactWindowOpens(activity);
    }

    /** Its contact comes from the service; here only that the window opens over or in place of settings. */
    private static void assertContactWindowOpens(MainActivity activity) {
        // The contact window goes onto the back stack and is attached to the screen window, never
        // to the right column, so the same check holds on phone and tablet. With the network off,
        // only its "Contact" text is checked.
        AppDriver.tap(activity, R.id.settings_contact_bar);
        assertTrue(activity.getNavigator().backStack.contains(ScreenId.CONTACT_WINDOW));
        assertSame(activity.screenWindow, AppDriver.screen(activity, ScreenId.CONTACT_WINDOW).getParent());
        assertTrue(AppDriver.texts(AppDriver.screen(activity, ScreenId.CONTACT_WINDOW)).contains("Contact"));
    }
}
