package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.zensalor.checkit.screens.ScreenManager.ScreenId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * System back and the up arrow: each screen returns to the one it came from.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void backRetracesEachScreenAndLeavesFromHome() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(2);
        assertEquals(ScreenId.SETTINGS, AppDriver.tap(activity, R.id.action_home_settings));
        assertEquals(ScreenId.HELP_LIST, AppDriver.tap(activity, R.id.settings_help_bar));
        assertEquals(ScreenId.HELP, AppDriver.tap(activity, R.id.helpList_crops_bar));

        AppDriver.tapUp(activity);
        AppDriver.idle(300);
        assertEquals(ScreenId.HELP_LIST, AppDriver.top(activity));
        assertEquals(ScreenId.SETTINGS, AppDriver.back(activity));

        assertEquals(ScreenId.FAVOURITES, AppDriver.tap(activity, R.id.settings_favourites_bar));
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) AppDriver.view(activity, R.id.userProfile_cropsList)).getChildAt(0);
        AppDriver.tap(((ViewGroup) firstRow.getChildAt(0)).getChildAt(0));
        assertEquals(ScreenId.MODAL, AppDriver.tap(activity, R.id.yellow_bar_clicker));
        assertEquals(ScreenId.FAVOURITES, AppDriver.back(activity));
        assertEquals(ScreenId.SETTINGS, AppDriver.back(activity));

        assertEquals(ScreenId.HOME, AppDriver.back(activity));
        assertEquals(1, activity.screenWindow.getChildCount());
        assertFalse(activity.isFinishing());
        AppDriver.back(activity);
        assertTrue(activity.isFinishing());
    }
}
