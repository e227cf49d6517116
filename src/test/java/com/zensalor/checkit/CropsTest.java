/*
 * Robolectric tests of the crops path: from the home button to My crops, from a crop tile to its
 * deficiency list, and from a deficiency tile to its detail screen. Favourites and sign-in state
 * are written to shared preferences before any activity starts, so storeFavouriteWheat must run
 * before openMyCrops. Each step is checked by comparing AppDriver.top with a
 * ScreenManager.ScreenId, and list contents by comparing the flat text list AppDriver.texts
 * collects in view order, headings included.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CropsTest {

    /**
     * Writes the state My crops reads when it builds its lists: key "1" set true in the
     * CheckIT_FavouriteData file, which the signed-in test then shows as Wheat alone in the
     * favourites list, plus the IsLoggedInUser flag. commit() writes synchronously, so both values
     * are stored before the activity is created.
     */
    private static void storeFavouriteWheat(boolean signedIn) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CheckIT_FavouriteData", 0).edit()
                .putBoolean("1", true).commit();
        AppDriver.prefs().edit()
                .putBoolean("IsLoggedInUser", signedIn).commit();
    }

    /**
     * Asserts that MY_CROPS is on top, so every caller can rely on the crops screen being open
     * when this returns.
     */
    private static MainActivity openMyCrops() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(2);
        AppDriver.touch(AppDriver.view(activity, R.id.homeScreen_cropsAndDeficiencies));
        assertEquals(ScreenId.MY_CROPS, AppDriver.top(activity));
        return activity;
    }

    /**
     * A first activity is backed out of from home and destroyed, then a second one is built in the
     * same process. Tapping Wheat must move only the new activity to DEFICIENCIES, while the
     * destroyed one still reports HOME, so a crop tap reaches only the live activity.
     */
    @Test
    public void anAppLeftAndDestroyedNoLongerAnswersCropTaps() throws Exception {
        MainActivity closed = AppDriver.startOnboarded(2);
        AppDriver.back(closed);
        assertTrue(closed.isFinishing());
        // Runs onDestroy on the finishing activity, as the system would after back, before the
        // second instance exists.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(closed);

        // Started again in the same process, as from the launcher.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AppDriver.idle(500);
        AppDriver.touch(AppDriver.view(activity, R.id.homeScreen_cropsAndDeficiencies));
        // The tile is looked up in the whole scrolling view, so it is found whichever list holds
        // Wheat.
        AppDriver.touch(AppDriver.tile(AppDriver.view(activity, R.id.myCrops_scrollingView), "Wheat"));

        assertEquals(ScreenId.DEFICIENCIES, AppDriver.top(activity));
        assertEquals(ScreenId.HOME, AppDriver.top(closed));
    }

    @Test
    public void touchingTheCropsButtonOpensMyCrops() throws Exception {
        openMyCrops();
    }

    /**
     * The qualifiers give a large landscape screen. isTablet confirms the app takes it as a tablet
     * before the home labels and the crop list are checked.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void touchingTheCropsButtonOnATabletOpensMyCropsAndBackReturnsHome() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(2);
        assertTrue(DeviceUtils.isTablet(activity));
        assertTrue(AppDriver.texts(activity.screenWindow).containsAll(Arrays.asList("Crops and deficiencies", "Products", "About us")));

        AppDriver.touch(AppDriver.view(activity, R.id.homeScreen_cropsAndDeficiencies));

        assertEquals(ScreenId.MY_CROPS, AppDriver.top(activity));
        assertEquals(Arrays.asList("Corn", "Potato", "Tomato", "Wheat"),
                AppDriver.texts(AppDriver.view(activity, R.id.myCrops_othersList)));
        assertEquals(ScreenId.HOME, AppDriver.back(activity));
    }

    /**
     * The favourite stored for Wheat is ignored when signed out. All four crops go to the others
     * list, the favourite list is INVISIBLE and the in-list other bar is GONE. Potato's screen
     * then shows a count header built from the plain number ("1 deficiencies") followed by its
     * single deficiency.
     */
    @Test
    public void signedOutAllCropsAreOthersAndATileOpensItsDeficiencies() throws Exception {
        storeFavouriteWheat(false);
        MainActivity activity = openMyCrops();

        assertEquals(Arrays.asList("Corn", "Potato", "Tomato", "Wheat"),
                AppDriver.texts(AppDriver.view(activity, R.id.myCrops_othersList)));
        assertEquals(View.INVISIBLE, AppDriver.view(activity, R.id.myCrops_favouriteList).getVisibility());
        assertEquals(View.GONE, AppDriver.view(activity, R.id.myCrops_inListOtherBar).getVisibility());

        AppDriver.touch(AppDriver.tile(AppDriver.view(activity, R.id.myCrops_othersList), "Potato"));
        assertEquals(ScreenId.DEFICIENCIES, AppDriver.top(activity));
        assertEquals(Arrays.asList("Potato", "1 deficiencies", "Potassium"),
                AppDriver.texts(AppDriver.view(activity, R.id.deficiencies_screen)));
    }

    /**
     * Signed in, Wheat moves to the favourite list and both in-list bars show. Scrolling 20 down
     * brings up the floating favourite bar. Scrolling to 10 past the in-list other bar's top swaps
     * it for the floating other bar. Each idle lets the scroll handling update the bars before the
     * check.
     */
    @Test
    public void signedInFavouritesComeFirstUnderStickyHeaders() throws Exception {
        storeFavouriteWheat(true);
        MainActivity activity = openMyCrops();

        assertEquals(Arrays.asList("Wheat"), AppDriver.texts(AppDriver.view(activity, R.id.myCrops_favouriteList)));
        assertEquals(Arrays.asList("Corn", "Potato", "Tomato"),
                AppDriver.texts(AppDriver.view(activity, R.id.myCrops_othersList)));
        assertEquals(View.VISIBLE, AppDriver.view(activity, R.id.myCrops_inListFavouriteBar).getVisibility());
        assertEquals(View.VISIBLE, AppDriver.view(activity, R.id.myCrops_inListOtherBar).getVisibility());

        ScrollView scroll = AppDriver.view(activity, R.id.myCrops_scrollingView);
        scroll.scrollTo(0, 20);
        AppDriver.idle(50);
        assertEquals(View.VISIBLE, AppDriver.view(activity, R.id.myCrops_favouriteBar).getVisibility());
        scroll.scrollTo(0, (int) AppDriver.view(activity, R.id.myCrops_inListOtherBar).getY() + 10);
        AppDriver.idle(50);
        assertEquals(View.INVISIBLE, AppDriver.view(activity, R.id.myCrops_favouriteBar).getVisibility());
        assertEquals(View.VISIBLE, AppDriver.view(activity, R.id.myCrops_otherBar).getVisibility());
    }

    /**
     * The header shows the unfiltered count of four with no suffix. The tiles follow the data's
     * order rather than name order, with Magnesium last.
     */
    @Test
    public void deficiencyListShowsTilesUnderACountHeaderWithAFilterMenu() throws Exception {
        MainActivity activity = AppDriver.openCrop(2, "Wheat");

        assertEquals(Arrays.asList("Wheat", "4 deficiencies", "Nitrogen", "Phosphorus", "Potassium", "Magnesium"),
                AppDriver.texts(AppDriver.view(activity, R.id.deficiencies_screen)));
        assertEquals("Filter", ((TextView) AppDriver.view(activity, R.id.action_deficiencies_filter)).getText().toString());
    }

    /**
     * The detail screen's texts run as heading, body pairs, then the products and contact labels,
     * then the deficiency name. The image must be both shown and holding a drawable, not just
     * present in the layout.
     */
    @Test
    public void deficiencyTileOpensItsDetail() throws Exception {
        MainActivity activity = AppDriver.openCrop(2, "Wheat");
        AppDriver.touch(AppDriver.tile(AppDriver.view(activity, R.id.deficiencies_listView), "Magnesium"));

        assertEquals(ScreenId.DEFICIENCY_DETAIL, AppDriver.top(activity));
        assertEquals(Arrays.asList("Deficiency", "Symptoms",
                "Yellow stripes appear between the green veins of older leaves.", "Cause",
                "Magnesium is part of chlorophyll; without it the tissue between the veins loses its green colour.",
                "Important", "Magnesium is important for photosynthesis and healthy green leaves.",
                "Made worse by", "Acidic sandy soil and large potassium applications.",
                "Recommended products", "Contact us", "Magnesium"),
                AppDriver.texts(AppDriver.view(activity, R.id.deficiencyDetail_screen)));
        assertTrue(AppDriver.view(activity, R.id.deficiencyDetail_image).isShown());
        assertNotNull(((ImageView) AppDriver.view(activity, R.id.deficiencyDetail_image)).getDrawable());
    }
}
