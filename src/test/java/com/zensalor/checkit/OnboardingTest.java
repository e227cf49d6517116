/*
 * Robolectric tests of onboarding in the order a new user meets it: country selection with its
 * language and layout direction, disclaimer, privacy policy, help pages, then favourite crops,
 * which ends onboarding. Every accepted step is checked through the flag it writes to
 * AppDriver.prefs() and the ScreenId it leads to. AppDriver.startAt takes a SelectedLanguage value
 * (2 or 82, as stored by the country test) and three flags, and opens onboarding part way through.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.util.LocalizedStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The onboarding steps a new user walks through: country, disclaimer, privacy policy, help and favourite crops.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * A row counts as highlighted when the background of its list_item_background view is a
     * ColorDrawable in colorSnotGreen. Any other drawable type throws a ClassCastException instead
     * of returning false.
     */
    private static boolean highlighted(View row) {
        int green = row.getResources().getColor(R.color.colorSnotGreen);
        return ((ColorDrawable) row.findViewById(R.id.list_item_background).getBackground()).getColor() == green;
    }

    /**
     * Under the default en_US locale the United States row, index 2, is preselected and stores
     * SelectedLanguage 2. Choosing row 1 moves the highlight, stores 82, switches the texts to
     * Arabic script and flips the window to right-to-left. The appName string stays "CheckIt".
     */
    @Test
    public void chosenCountryIsHighlightedStoredAndItsLanguageApplied() throws Exception {
        MainActivity activity = AppDriver.start();
        LinearLayout rows = AppDriver.view(activity, R.id.select_country_countryList);
        // Rows by name: Rest of the World, United Arab Emirates, United States (the en_US locale's row).
        assertTrue(highlighted(rows.getChildAt(2)));
        assertEquals(2, AppDriver.prefs().getInt("SelectedLanguage", -1));

        AppDriver.tap(rows.getChildAt(1).findViewById(R.id.list_item_countryName));

        assertTrue(highlighted(rows.getChildAt(1)));
        assertFalse(highlighted(rows.getChildAt(2)));
        assertEquals(82, AppDriver.prefs().getInt("SelectedLanguage", -1));
        assertTrue(AppDriver.texts(activity.screenWindow).contains("اختر بلدك"));
        assertEquals("CheckIt", LocalizedStrings.getString("appName"));
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());

        AppDriver.tap(AppDriver.view(activity, R.id.select_country_continueButton));

        assertEquals(ScreenId.DISCLAIMER, AppDriver.top(activity));
        assertTrue(AppDriver.texts(activity.screenWindow).contains("إخلاء المسؤولية"));
    }

    /**
     * A French locale matches no listed country, so Rest of the World (row 0, language 1) is
     * preselected and the layout stays left-to-right.
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void localeWithoutACountryPreselectsRestOfTheWorld() throws Exception {
        MainActivity activity = AppDriver.start();

        LinearLayout rows = AppDriver.view(activity, R.id.select_country_countryList);
        assertTrue(highlighted(rows.getChildAt(0)));
        assertEquals(1, AppDriver.prefs().getInt("SelectedLanguage", -1));
        assertEquals(View.LAYOUT_DIRECTION_LTR, activity.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void continueBeforeAnyRowIsChosenShowsTheToast() throws Exception {
        // Created but not yet laid out, so the preselection has not run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, AppDriver.splash()).create().start().resume().get();

        // The click is sent straight to the view because the activity has not been laid out. With
        // no row chosen, continue shows the toast and the screen stays on COUNTRY_SELECT.
        AppDriver.view(activity, R.id.select_country_continueButton).performClick();

        assertEquals("NO COUNTRY SELECTED", ShadowToast.getTextOfLatestToast());
        assertEquals(ScreenId.COUNTRY_SELECT, AppDriver.top(activity));
    }

    @Test
    public void disclaimerContinuesOnlyWhenAccepted() throws Exception {
        MainActivity activity = AppDriver.start();
        AppDriver.tap(AppDriver.view(activity, R.id.select_country_continueButton));
        View disclaimer = AppDriver.screen(activity, ScreenId.DISCLAIMER);
        View continueButton = disclaimer.findViewById(R.id.disclaimer_continueButton);
        assertTrue(AppDriver.texts(disclaimer).contains("I accept the disclaimer"));
        assertFalse(continueButton.isEnabled());

        // The hide switch stores HideDisclaimer as soon as it is tapped but does not enable
        // continue. Only the accept switch does that.
        AppDriver.tap(disclaimer.findViewById(R.id.disclaimer_hide_switch));
        assertTrue(AppDriver.prefs().getBoolean("HideDisclaimer", false));
        assertFalse(continueButton.isEnabled());
        AppDriver.tap(disclaimer.findViewById(R.id.disclaimer_accept_switch));
        assertTrue(continueButton.isEnabled());
        AppDriver.tap(continueButton);

        assertTrue(AppDriver.prefs().getBoolean("AcceptedDisclaimer", false));
        assertEquals(ScreenId.PRIVACY_POLICY, AppDriver.top(activity));
    }

    @Test
    public void privacyPolicyShowsTheCountryPolicyAndContinuesWhenAccepted() throws Exception {
        // With language 82 and these flags the app opens on PRIVACY_POLICY. Its web view loads the
        // AR.htm policy asset for that language.
        MainActivity activity = AppDriver.startAt(82, true, false, false);
        View privacy = AppDriver.screen(activity, ScreenId.PRIVACY_POLICY);
        View continueButton = privacy.findViewById(R.id.disclaimer_continueButton);

        WebView web = privacy.findViewById(R.id.disclaimer_webview);
        assertEquals("file:///android_asset/privacyPolicies/AR.htm", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        List<String> texts = AppDriver.texts(privacy);
        assertTrue(texts.contains("سياسة الخصوصية"));
        assertTrue(texts.contains("أوافق على سياسة الخصوصية"));
        assertFalse(continueButton.isEnabled());

        AppDriver.tap(privacy.findViewById(R.id.disclaimer_hide_switch));
        AppDriver.tap(privacy.findViewById(R.id.disclaimer_accept_switch));
        assertTrue(continueButton.isEnabled());
        AppDriver.tap(continueButton);

        // After continue, both the accepted and the hide choices are stored, and HELP follows.
        assertTrue(AppDriver.prefs().getBoolean("AcceptedPrivacyPolicy", false));
        assertTrue(AppDriver.prefs().getBoolean("HidePrivacyPolicy", false));
        assertEquals(ScreenId.HELP, AppDriver.top(activity));
    }

    /**
     * The first help page shows text and a screenshot, with the back arrow at alpha 0 and the
     * forward arrow at 1. Two forward taps reach the last of the three pages (index 2), the dots
     * follow and the alphas swap. Continue then stores ViewedOnboardingHelp and opens FAVOURITES.
     */
    @Test
    public void helpPagesShowTextAndImageAndFadeTheArrowsAtTheEnds() throws Exception {
        MainActivity activity = AppDriver.startAt(2, true, true, false);
        View help = AppDriver.screen(activity, ScreenId.HELP);
        ViewPager pager = help.findViewById(R.id.help_pager);
        View left = help.findViewById(R.id.help_LeftArrow);
        View right = help.findViewById(R.id.help_RightArrow);
        TabLayout dots = help.findViewById(R.id.help_tabDots);
        assertEquals(3, dots.getTabCount());
        assertTrue(AppDriver.texts(pager).contains("Pick your crop from the list."));
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.helpFragment_screenshot)).getDrawable());
        assertEquals(0f, left.getAlpha(), 0f);
        assertEquals(1f, right.getAlpha(), 0f);

        AppDriver.tap(right);
        AppDriver.tap(right);

        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, dots.getSelectedTabPosition());
        assertTrue(AppDriver.texts(pager).contains("Open a deficiency to read about it and see which products can help."));
        assertEquals(1f, left.getAlpha(), 0f);
        assertEquals(0f, right.getAlpha(), 0f);

        AppDriver.tap(help.findViewById(R.id.help_continueButton));
        assertTrue(AppDriver.prefs().getBoolean("ViewedOnboardingHelp", false));
        assertEquals(ScreenId.FAVOURITES, AppDriver.top(activity));
    }

    /**
     * Right-to-left, the left arrow moves forward: it starts at alpha 1 and reaches page 2 after
     * two taps, and then the alphas are reversed.
     */
    @Test
    public void helpArrowsAreMirroredRightToLeft() throws Exception {
        MainActivity activity = AppDriver.startAt(82, true, true, false);
        View help = AppDriver.screen(activity, ScreenId.HELP);
        View left = help.findViewById(R.id.help_LeftArrow);
        View right = help.findViewById(R.id.help_RightArrow);
        assertEquals(1f, left.getAlpha(), 0f);
        assertEquals(0f, right.getAlpha(), 0f);

        AppDriver.tap(left);
        AppDriver.tap(left);

        assertEquals(2, ((ViewPager) help.findViewById(R.id.help_pager)).getCurrentItem());
        assertEquals(0f, left.getAlpha(), 0f);
        assertEquals(1f, right.getAlpha(), 0f);
    }

    @Test
    public void favouritesSignedOutPromptsThenRefusesAndContinueEndsOnboarding() throws Exception {
        MainActivity activity = AppDriver.startAt(2, true, true, true);
        // The idle lets the delayed sign-in prompt open over the favourites screen. Its button 1
        // closes it.
        AppDriver.idle(600);
        assertEquals(ScreenId.MODAL, AppDriver.top(activity));
        assertTrue(AppDriver.texts(activity.screenWindow).contains("Log in to keep your favourite crops at hand."));
        ViewGroup buttons = AppDriver.view(activity, R.id.modal_buttonLayout);
        AppDriver.tap(buttons.getChildAt(1));
        assertEquals(ScreenId.FAVOURITES, AppDriver.top(activity));

        // Group 2 of the United States: Corn (Maize in its product set), Potato, Tomato, Wheat, three to a row.
        LinearLayout tiles = AppDriver.view(activity, R.id.userProfile_cropsList);
        // Four crops at three to a row make two rows. Row 1 holds one tile group followed by an
        // ImageView.
        assertEquals(2, tiles.getChildCount());
        assertTrue(((ViewGroup) tiles.getChildAt(1)).getChildAt(0) instanceof ViewGroup);
        assertTrue(((ViewGroup) tiles.getChildAt(1)).getChildAt(1) instanceof ImageView);
        ViewGroup firstTile = (ViewGroup) ((ViewGroup) tiles.getChildAt(0)).getChildAt(0);
        AppDriver.tap(firstTile.getChildAt(0));
        // Tapping a tile inserts a child at index 1, just below the tapped row, and its yellow bar
        // names that crop.
        assertEquals(3, tiles.getChildCount());
        assertEquals("Corn", ((TextView) tiles.getChildAt(1).findViewById(R.id.yellow_cropName)).getText().toString());

        // Signed out, tapping the bar opens a log-in prompt instead of saving, so the favourites
        // file stays empty. Button 0 of that prompt returns to FAVOURITES.
        AppDriver.tap(AppDriver.view(activity, R.id.yellow_bar_clicker));
        assertEquals(ScreenId.MODAL, AppDriver.top(activity));
        assertTrue(AppDriver.texts(activity.screenWindow).contains("Log in to save your favourite crops."));
        assertTrue(activity.getSharedPreferences("CheckIT_FavouriteData", 0).getAll().isEmpty());
        AppDriver.tap(((ViewGroup) AppDriver.view(activity, R.id.modal_buttonLayout)).getChildAt(0));
        assertEquals(ScreenId.FAVOURITES, AppDriver.top(activity));

        // Continue finishes onboarding: HOME opens, CompletedOnboarding is set and
        // CurrentlyInOnboarding is cleared.
        AppDriver.tap(AppDriver.view(activity, R.id.userProfile_continueButton));
        assertEquals(ScreenId.HOME, AppDriver.top(activity));
        assertTrue(AppDriver.prefs().getBoolean("CompletedOnboarding", false));
        assertFalse(AppDriver.prefs().getBoolean("CurrentlyInOnboarding", true));
    }
}
