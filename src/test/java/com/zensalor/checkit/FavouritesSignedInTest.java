/*
 * One signed-in test: it marks Potato as a favourite from settings, then checks that My crops
 * lists Potato first.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;

/**
 * Picking favourite crops as a signed-in user, and my crops listing them first.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesSignedInTest {

    @Test
    public void theBarMakesAFavouriteThatMyCropsListsFirst() throws Exception {
        AppDriver.prefs().edit()
                .putBoolean("IsLoggedInUser", true).commit();
        MainActivity main = AppDriver.startOnboarded(2);
        Shadows.shadowOf(main).clickMenuItem(R.id.action_home_settings);
        AppDriver.idle(300);
        assertEquals(ScreenId.FAVOURITES, AppDriver.tap(main, R.id.settings_favourites_bar));

        // Tiles in name order: Corn, Potato, Tomato, Wheat. Child 1 of a tile is its favourite icon.
        ViewGroup rows = AppDriver.view(main, R.id.userProfile_cropsList);
        // Row 0, child 1 is the second tile of the first row, which is Potato since tiles are in
        // name order.
        ViewGroup potato = (ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
        assertEquals(View.INVISIBLE, potato.getChildAt(1).getVisibility());
        // Tapping the tile's child 0 selects the crop, and tapping the yellow bar then saves it.
        // The favourite is stored under key 3 and its icon turns visible.
        AppDriver.tap(potato.getChildAt(0));
        AppDriver.tap(AppDriver.view(main, R.id.yellow_bar_clicker));
        assertTrue(AppPreferences.isFavourite(main, 3));
        assertEquals(View.VISIBLE, potato.getChildAt(1).getVisibility());

        // Two backs go from favourites through settings to home before My crops is opened again.
        AppDriver.back(main);
        AppDriver.back(main);
        assertEquals(ScreenId.MY_CROPS, AppDriver.tap(main, R.id.homeScreen_cropsAndDeficiencies));
        assertEquals(Collections.singletonList("Potato"), AppDriver.texts(AppDriver.view(main, R.id.myCrops_favouriteList)));
        assertEquals(Arrays.asList("Corn", "Tomato", "Wheat"), AppDriver.texts(AppDriver.view(main, R.id.myCrops_othersList)));
    }
}
