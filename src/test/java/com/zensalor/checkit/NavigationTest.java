/*
 * Robolectric tests of screen navigation. Back and up walk the screen stack in reverse, a home
 * button keeps its touch zoom while the finger stays on it, and ScreenManager's slide and fade
 * transitions always end on their screen, fully opaque. Each transition is followed by
 * AppDriver.idle so its animation finishes before the checks.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.screens.ScreenManager.ScreenTransition;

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

        // The up arrow pops HELP back to HELP_LIST, just as system back does on the following
        // line.
        AppDriver.tapUp(activity);
        AppDriver.idle(300);
        assertEquals(ScreenId.HELP_LIST, AppDriver.top(activity));
        assertEquals(ScreenId.SETTINGS, AppDriver.back(activity));

        assertEquals(ScreenId.FAVOURITES, AppDriver.tap(activity, R.id.settings_favourites_bar));
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) AppDriver.view(activity, R.id.userProfile_cropsList)).getChildAt(0);
        // Selecting the first crop tile lets the yellow bar be tapped, and here that tap opens a
        // MODAL. Back closes the modal before it leaves favourites.
        AppDriver.tap(((ViewGroup) firstRow.getChildAt(0)).getChildAt(0));
        assertEquals(ScreenId.MODAL, AppDriver.tap(activity, R.id.yellow_bar_clicker));
        assertEquals(ScreenId.FAVOURITES, AppDriver.back(activity));
        assertEquals(ScreenId.SETTINGS, AppDriver.back(activity));

        assertEquals(ScreenId.HOME, AppDriver.back(activity));
        // At home only one screen view is left in screenWindow. The first back there keeps the
        // activity alive and the next back finishes it.
        assertEquals(1, activity.screenWindow.getChildCount());
        assertFalse(activity.isFinishing());
        AppDriver.back(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * A down in the button's middle followed by a move to one pixel inside its top left corner
     * must leave the button at its pressed scale of 1.5, within 0.01.
     */
    @Test
    public void aHomeButtonStaysZoomedWhileTheFingerMovesOnIt() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(2);
        View crops = AppDriver.view(activity, R.id.homeScreen_cropsAndDeficiencies);
        int[] at = new int[2];
        crops.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down in its middle, then a move near its top left corner, which is still on the button.
        crops.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + crops.getWidth() / 2f, at[1] + crops.getHeight() / 2f, 0));
        crops.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, at[0] + 1, at[1] + 1, 0));
        AppDriver.idle(500);

        assertEquals(1.5f, crops.getScaleX(), 0.01f);
    }

    @Test
    public void slidesAndFadesEndOnTheirScreenAndLeaveItVisible() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(2);
        ScreenManager navigator = activity.getNavigator();
        // With no current screen, as after a reset, a slide and a fade still end on their screen.
        navigator.reset();
        // The slide ends with SETTINGS as currentScreenId even though reset left no current screen
        // to slide from.
        navigator.showScreen(ScreenId.SETTINGS, ScreenTransition.LEFT);
        AppDriver.idle(300);
        assertEquals(ScreenId.SETTINGS, navigator.currentScreenId);
        navigator.reset();
        navigator.showScreen(ScreenId.HOME, ScreenTransition.FADE);
        AppDriver.idle(300);
        assertEquals(ScreenId.HOME, navigator.currentScreenId);
        // After the fade only one child remains in screenWindow, so the screens shown before it do
        // not pile up.
        assertEquals(1, activity.screenWindow.getChildCount());

        // A screen faded out is opaque when it comes back with a slide.
        navigator.addScreen(ScreenId.FILTERS, ScreenTransition.FADE);
        AppDriver.idle(300);
        navigator.removeScreen(ScreenId.FILTERS, ScreenTransition.FADE);
        AppDriver.idle(300);
        // FILTERS was last faded out, so it would stay transparent if its alpha were not restored.
        // A slide back in must bring it to exactly 1.
        navigator.addScreen(ScreenId.FILTERS, ScreenTransition.RIGHT);
        AppDriver.idle(300);
        assertEquals(1f, AppDriver.screen(activity, ScreenId.FILTERS).getAlpha(), 0f);
    }
}
