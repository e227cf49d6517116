package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * System back and the up arrow: each screen returns to the one it came from.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static ScreenId back(MainActivity activity) {
        activity.onBackPressed();
        AppDriver.idle(300);
        return activity.getNavigator().backStack.peek();
    }

    private static ScreenId tap(MainActivity activity, int id) {
        AppDriver.tap(AppDriver.view(activity, id));
        AppDriver.idle(300);
        return activity.getNavigator().backStack.peek();
    }

    /** A finger down and up on the middle of the view, through the window. */
    private static void touch(MainActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        AppDriver.idle(50);
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(400);
    }

    @Test
    public void backRetracesEachScreenAndLeavesFromHome() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(2);
        assertEquals(ScreenId.SETTINGS, tap(activity, R.id.action_home_settings));
        assertEquals(ScreenId.HELP_LIST, tap(activity, R.id.settings_help_bar));
        assertEquals(ScreenId.HELP, tap(activity, R.id.helpList_crops_bar));

        AppDriver.tapUp(activity);
        AppDriver.idle(300);
        assertEquals(ScreenId.HELP_LIST, activity.getNavigator().backStack.peek());
        assertEquals(ScreenId.SETTINGS, back(activity));

        assertEquals(ScreenId.FAVOURITES, tap(activity, R.id.settings_favourites_bar));
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) AppDriver.view(activity, R.id.userProfile_cropsList)).getChildAt(0);
        AppDriver.tap(((ViewGroup) firstRow.getChildAt(0)).getChildAt(0));
        assertEquals(ScreenId.MODAL, tap(activity, R.id.yellow_bar_clicker));
        assertEquals(ScreenId.FAVOURITES, back(activity));
        assertEquals(ScreenId.SETTINGS, back(activity));

        assertEquals(ScreenId.HOME, back(activity));
        assertEquals(1, activity.screenWindow.getChildCount());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletHomeButtonOpensItsScreenOnARealTap() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(2);
        assertTrue(DeviceUtils.isTablet(activity));
        assertEquals(ScreenId.HOME, activity.getNavigator().backStack.peek());
        assertTrue(AppDriver.texts(activity.screenWindow).containsAll(
                java.util.Arrays.asList("Crops and deficiencies", "Products", "About us")));

        touch(activity, AppDriver.view(activity, R.id.homeScreen_cropsAndDeficiencies));

        assertEquals(ScreenId.MY_CROPS, activity.getNavigator().backStack.peek());
        assertEquals(ScreenId.HOME, back(activity));
    }
}
