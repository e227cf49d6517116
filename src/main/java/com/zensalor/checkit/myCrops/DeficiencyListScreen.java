/*
 * Lists the deficiencies for one plant as tiles, either all of them or only those matching the
 * filter values in SessionHolder, under a header that gives the count. setPlantId must be called
 * before the screen shows. refresh, run from onShow, loads the plant name and puts off loadList
 * until the next layout pass. Tiles and other screens talk back through local broadcasts:
 * selectedAction opens the detail screen for the tapped item, and reloadAction rebuilds the list
 * at once. Each forward transition, to the detail screen or the filter screen, pushes a Runnable
 * onto activity.backStack that reverses it and sets plantId again.
 */
package com.zensalor.checkit.myCrops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.model.FlaggedItem;
import com.zensalor.checkit.model.ImageItem;
import com.zensalor.checkit.model.MeasureRecord;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.SessionHolder;
import com.zensalor.checkit.util.Strings;
import com.zensalor.checkit.util.TileBuilder;
import com.zensalor.checkit.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

public class DeficiencyListScreen extends BaseScreen {

    /**
     * Both action strings are matched in onReceive, and selectedAction is also passed to
     * TileBuilder as the action its tiles send.
     */
    public static String reloadAction = "time-to-reload-deficiencies";
    public static String selectedAction = "deficiency-selected";

    View titleBar;
    TextViewWithFont titleText;
    ScrollView scrollView;
    LinearLayout listView;
    TextViewWithFont headerBar;

    FlaggedItem plant;

    /**
     * One receiver serves both actions. The id extra defaults to 0 when a selection broadcast
     * carries none.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(selectedAction)) {
                openDetail(intent.getIntExtra(TileBuilder.EXTRA_ITEM_ID, 0));
            } else if (intent.getAction().equals(reloadAction)) {
                loadList(true);
            }
        }
    };

    int plantId = -1;

    public DeficiencyListScreen(MainActivity activity, int layoutRes, int containerId, ScreenManager.ScreenId screenId, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenId, blurImageId);

        // The receiver is registered here once per instance, for both actions, and is unregistered
        // only in onDestroy.
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(receiver, new IntentFilter(selectedAction));
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(receiver, new IntentFilter(reloadAction));
    }

    /**
     * The detail screen receives the tapped id before this list slides out. The pushed Runnable
     * brings the list back for the same plant.
     */
    private void openDetail(int id) {
        ((DeficiencyDetailScreen)activity.getNavigator().screens.get(ScreenManager.ScreenId.DEFICIENCY_DETAIL)).setDeficiencyId(id);
        activity.getNavigator().removeScreen(ScreenManager.ScreenId.DEFICIENCIES, ScreenManager.ScreenTransition.LEFT);
        activity.getNavigator().addScreen(ScreenManager.ScreenId.DEFICIENCY_DETAIL, ScreenManager.ScreenTransition.RIGHT);
        activity.backStack.push(new Runnable() {
            @Override
            public void run() {
                activity.getNavigator().removeScreen(ScreenManager.ScreenId.DEFICIENCY_DETAIL, ScreenManager.ScreenTransition.RIGHT);
                // plantId is set again from the field before DEFICIENCIES is added back, and that
                // screen's onShow then runs refresh.
                setPlantId(plantId);
                activity.getNavigator().addScreen(ScreenManager.ScreenId.DEFICIENCIES, ScreenManager.ScreenTransition.LEFT);
            }
        });
    }

    // Loads immediately, or waits for the next layout pass when now is false.
    private void loadList(boolean now) {
        // With now true the tiles are rebuilt at once; otherwise the load waits for the next
        // layout pass.
        if(now) {
            List<ImageItem> deficiencies = new ArrayList<>();
            // When any session filter is set, the search combines the plant with all four session
            // ids; otherwise every entry for the plant is listed.
            if(SessionHolder.hasAny()){
                int symptomId = SessionHolder.getSymptomId();
                int causeId = SessionHolder.getCauseId();
                int locationId = SessionHolder.getLocationId();
                int locationDetailId = SessionHolder.getLocationDetailId();
                // The arguments go in the order plant, symptom, location, cause, location detail,
                // which differs from the order the values are read above.
                deficiencies = CheckItDatabase.getInstance(activity).searchDamagesDefault(this.plantId, symptomId, locationId, causeId, locationDetailId, activity);
                // The "%d" in the localized header is replaced by the result count. Example: a
                // template "%d found" with 12 results becomes "12 found".
                headerBar.setText(LocalizedStrings.getString(Strings.Screens.Deficiencies.headerFiltered).replace("%d", "" + deficiencies.size()));
            }else {
                deficiencies = CheckItDatabase.getInstance(activity).listDamagesByPlant(this.plantId, activity);
                headerBar.setText(LocalizedStrings.getString(Strings.Screens.Deficiencies.header).replace("%d", "" + deficiencies.size()));
            }
            TileBuilder.populateProductTiles(activity, 140, listView, deficiencies, true, false, false, selectedAction);
        }else{
            // The deferred load runs once, after listView has been laid out, and then removes its
            // own listener.
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    loadList(true);
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        setShowNavigation(true);
        refresh();
    }

    @Override
    public void setupMenu(Menu menu) {
        // The filter item's current title is used as the key for its localized text. The method
        // returns early when the menu has no such item.
        MenuItem menuFilter = menu.findItem(R.id.action_deficiencies_filter);
        if(menuFilter == null) return;
        menuFilter.setTitle(LocalizedStrings.getString("" + menuFilter.getTitle()));
    }

    @Override
    public void attach(MainActivity activity) {

    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        // Only the filter item is handled here; any other id returns false.
        if(itemId == R.id.action_deficiencies_filter){
            openFilters();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    @Override
    public void release() {

    }

    public void setPlantId(int plantId) {
        this.plantId = plantId;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_deficiencies;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A load is queued for the next layout pass, so the list is rebuilt when the screen is
        // laid out again.
        loadList(false);
    }

    /**
     * With plantId still -1 only a log line is written, and the title and list keep their earlier
     * contents. Otherwise the plant is loaded in the language code found for the selected language
     * preference.
     */
    public void refresh(){
        findViews();
        if(plantId == -1){
            DeviceUtils.log("NO PLANT FOR DEFICIENCIES TO BE CHOSEN");
        }else{
            MeasureRecord record = CheckItDatabase.getInstance(activity).findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));
            plant = CheckItDatabase.getInstance(activity).loadPlant(record.getLanguageCode(), plantId, activity);
            titleText.setText(plant.getName());
            loadList(false);
            // The scroll is reset to the top right away, while the list itself is filled only
            // after the next layout pass.
            scrollView.scrollTo(0,0);
        }
    }

    public void findViews() {
        titleBar = rootView.findViewById(R.id.deficiencies_titleBar);
        titleText = (TextViewWithFont)rootView.findViewById(R.id.deficiencies_titleText);
        scrollView = (ScrollView)rootView.findViewById(R.id.deficiencies_scrollingView);
        listView = (LinearLayout)rootView.findViewById(R.id.deficiencies_listView);
        headerBar = (TextViewWithFont) rootView.findViewById(R.id.deficiencies_headerBar);
    }

    /**
     * The tap is dropped when ClickGuard refuses it or a transition is running. The filter screen
     * receives plantId before it opens.
     */
    public void openFilters() {
        if (!ClickGuard.tryAcquire()) return;
        if(activity.getNavigator().isAnimating()) return;

        ((FilterScreen)activity.getNavigator().screens.get(ScreenManager.ScreenId.FILTERS)).setPlantNumber(plantId);
        // Under DeviceUtils.isRightToLeft the filters fade in over this list. Otherwise the list
        // slides out and the filters slide in.
        if(DeviceUtils.isRightToLeft(activity)){
            activity.getNavigator().addScreen(ScreenManager.ScreenId.FILTERS, ScreenManager.ScreenTransition.FADE);
        }else {
            activity.getNavigator().removeScreen(ScreenManager.ScreenId.DEFICIENCIES, ScreenManager.ScreenTransition.LEFT);
            activity.getNavigator().addScreen(ScreenManager.ScreenId.FILTERS, ScreenManager.ScreenTransition.RIGHT);
        }
        activity.backStack.push(new Runnable() {
            @Override
            public void run() {
                setPlantId(plantId);
                // The back Runnable checks DeviceUtils.isRightToLeft again when it runs and
                // reverses whichever transition that branch uses.
                if(DeviceUtils.isRightToLeft(activity)){
                    activity.getNavigator().removeScreen(ScreenManager.ScreenId.FILTERS, ScreenManager.ScreenTransition.FADE);
                }else {
                    activity.getNavigator().removeScreen(ScreenManager.ScreenId.FILTERS, ScreenManager.ScreenTransition.RIGHT);
                    activity.getNavigator().addScreen(ScreenManager.ScreenId.DEFICIENCIES, ScreenManager.ScreenTransition.LEFT);
                }
            }
        });
    }
}
