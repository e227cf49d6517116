/*
 * Starts the app through AppDriver under Robolectric and checks the first screen on top: a plain
 * AppDriver.start() must show country selection with the action bar, toolbar, country list and
 * continue button visible, while AppDriver.startOnboarded(2) must go straight to home.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.zensalor.checkit.screens.ScreenManager.ScreenId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunOpensCountrySelectionUnderTheActionBar() throws Exception {
        MainActivity activity = AppDriver.start();

        assertEquals(ScreenId.COUNTRY_SELECT, AppDriver.top(activity));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, AppDriver.view(activity, R.id.main_toolbar).getVisibility());
        LinearLayout countries = AppDriver.view(activity, R.id.select_country_countryList);
        // Exactly three children are expected in the country list, so adding or removing a row
        // there breaks this check.
        assertEquals(3, countries.getChildCount());
        assertEquals(View.VISIBLE, AppDriver.view(activity, R.id.select_country_continueButton).getVisibility());
    }

    @Test
    public void finishedOnboardingOpensHome() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(2);

        assertEquals(ScreenId.HOME, AppDriver.top(activity));
    }
}
