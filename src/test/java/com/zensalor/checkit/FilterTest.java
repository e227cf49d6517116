/*
 * Tests of the deficiency filter screen for Wheat: each choice narrows the options left in the
 * other sections, clearing restores them, and confirming returns to the deficiency list with a
 * filtered count. Rows are found by their visible text, and each section is checked as the flat
 * text list of the scrolling view, headings included.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalor.checkit.screens.ScreenManager.ScreenId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Every section heading and option for unfiltered Wheat, in screen order. The Detail heading
     * is absent because no location is chosen.
     */
    private static final List<String> ALL_WHEAT = Arrays.asList("Symptom", "Purple colour", "Scorched edges",
            "Stunted growth", "Yellowing", "Cause", "Magnesium deficiency", "Nitrogen deficiency",
            "Phosphorus deficiency", "Potassium deficiency", "Location", "Leaves", "Stem", "Whole plant");

    private static MainActivity openWheatFilters() throws Exception {
        MainActivity activity = AppDriver.openCrop(2, "Wheat");
        AppDriver.tap(AppDriver.view(activity, R.id.action_deficiencies_filter));
        assertEquals(ScreenId.FILTERS, AppDriver.top(activity));
        return activity;
    }

    private static List<String> sections(MainActivity activity) {
        return AppDriver.texts(AppDriver.view(activity, R.id.filter_scrollingView));
    }

    /**
     * Searches the symptom, cause, location and detail lists in that order and taps the first row
     * whose name text matches. Filter rows reuse the list_item_countryName view for their label. A
     * name found in no list throws an AssertionError, so a missing option fails with a clear
     * message.
     */
    private static void choose(MainActivity activity, String item) {
        for (int id : new int[]{R.id.filter_symptomList, R.id.filter_causeList, R.id.filter_locationList, R.id.filter_detailList}) {
            LinearLayout list = AppDriver.view(activity, id);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.list_item_countryName);
                if (item.equals(name.getText().toString())) {
                    AppDriver.tap(name);
                    return;
                }
            }
        }
        throw new AssertionError("no filter row " + item);
    }

    private static List<String> deficiencyList(MainActivity activity) {
        return AppDriver.texts(AppDriver.view(activity, R.id.deficiencies_screen));
    }

    @Test
    public void aChosenSymptomFiltersTheListOnConfirm() throws Exception {
        MainActivity activity = openWheatFilters();
        choose(activity, "Yellowing");
        AppDriver.tap(AppDriver.view(activity, R.id.action_filters_confirmfilter));

        assertEquals(ScreenId.DEFICIENCIES, AppDriver.top(activity));
        // The header gains "(filtered)" when a filter is active. The tiles keep the unfiltered
        // order, Nitrogen before Magnesium, not the cause section's alphabetical order.
        assertEquals(Arrays.asList("Wheat", "2 deficiencies (filtered)", "Nitrogen", "Magnesium"), deficiencyList(activity));
    }

    @Test
    public void eachChoiceNarrowsTheOtherSectionsAndClearRestoresThem() throws Exception {
        MainActivity activity = openWheatFilters();
        assertEquals(ALL_WHEAT, sections(activity));

        choose(activity, "Yellowing");
        assertEquals(Arrays.asList("Symptom", "Yellowing", "Cause", "Magnesium deficiency", "Nitrogen deficiency",
                "Location", "Leaves"), sections(activity));

        // Choosing a location adds a Detail section holding only the details of that location.
        choose(activity, "Leaves");
        assertEquals(Arrays.asList("Symptom", "Yellowing", "Cause", "Magnesium deficiency", "Nitrogen deficiency",
                "Location", "Leaves", "Detail", "Between the veins", "Older leaves"), sections(activity));

        // Older leaves leaves Nitrogen as the only cause, so Magnesium drops out of the cause
        // section.
        choose(activity, "Older leaves");
        assertEquals(Arrays.asList("Symptom", "Yellowing", "Cause", "Nitrogen deficiency",
                "Location", "Leaves", "Detail", "Older leaves"), sections(activity));

        // Unchoosing the location drops its detail too.
        choose(activity, "Leaves");
        // After the location is unchosen, Magnesium returns even though Older leaves had been
        // chosen, because dropping the location also drops its detail choice.
        assertEquals(Arrays.asList("Symptom", "Yellowing", "Cause", "Magnesium deficiency", "Nitrogen deficiency",
                "Location", "Leaves"), sections(activity));

        AppDriver.tap(AppDriver.view(activity, R.id.action_filters_clearfilter));
        assertEquals(ALL_WHEAT, sections(activity));
        // Confirming with nothing chosen gives the full list, and its header has no "(filtered)"
        // suffix.
        AppDriver.tap(AppDriver.view(activity, R.id.action_filters_confirmfilter));
        assertEquals(Arrays.asList("Wheat", "4 deficiencies", "Nitrogen", "Phosphorus", "Potassium", "Magnesium"),
                deficiencyList(activity));
    }

    /**
     * On a tablet the filter screen has its own clear and confirm buttons, which are used here
     * instead of the menu actions.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletButtonsClearAndConfirm() throws Exception {
        MainActivity activity = openWheatFilters();
        choose(activity, "Stem");
        assertEquals(Arrays.asList("Symptom", "Purple colour", "Cause", "Phosphorus deficiency", "Location", "Stem",
                "Detail", "Stem base"), sections(activity));

        AppDriver.tap(AppDriver.view(activity, R.id.filter_clearButton));
        assertEquals(ALL_WHEAT, sections(activity));

        choose(activity, "Scorched edges");
        AppDriver.tap(AppDriver.view(activity, R.id.filter_confirmButton));
        assertEquals(ScreenId.DEFICIENCIES, AppDriver.top(activity));
        assertEquals(Arrays.asList("Wheat", "1 deficiencies (filtered)", "Potassium"), deficiencyList(activity));
    }
}
