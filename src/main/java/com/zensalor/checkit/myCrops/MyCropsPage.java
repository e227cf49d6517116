/*
 * Lists the crops for the user's country and user group in two sections, favourites and others.
 * Each section has a header inside the list and a matching pinned header that sticks near the top
 * while scrolling. One broadcast receiver, registered for both actions in the constructor and
 * removed in onDestroy, rebuilds the lists on reload. On a crop tap it passes the crop id to the
 * deficiency list screen and navigates there. On each show, setupListeners resets the tap guard,
 * loads the lists with tile building deferred until layout, and attaches a scroll listener that
 * drives updateStickyHeader; onPause reloads the lists with immediate rendering.
 */
package com.zensalor.checkit.myCrops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.zensalor.checkit.model.MeasureRecord;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.screens.ScreenManager.ScreenTransition;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.SessionHolder;
import com.zensalor.checkit.util.TileBuilder;
import com.zensalor.checkit.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

public class MyCropsPage extends BaseScreen {
    private ScrollView scrollView;
    private LinearLayout favouriteList;
    private LinearLayout otherList;
    /**
     * The in-list bars scroll with the content, while favouriteBar and otherBar are the copies
     * that updateStickyHeader pins over it.
     */
    private TextViewWithFont inListFavouriteBar;
    private TextViewWithFont inListOtherBar;
    private TextViewWithFont favouriteBar;
    private TextViewWithFont otherBar;


    /**
     * Parallel lists filled by bindViews in the same order, index 0 for favourites and 1 for
     * others, so updateStickyHeader can pair each in-list bar with its pinned header by index.
     */
    List<TextViewWithFont> inListBars = new ArrayList<TextViewWithFont>();
    List<TextViewWithFont> headerBars = new ArrayList<TextViewWithFont>();

    /**
     * Local broadcast actions this screen listens for; cropSelectedAction is also passed to
     * TileBuilder when the tiles are built.
     */
    public static String reloadCropsAction = "reload-my-crops";
    public static String cropSelectedAction = "crop-selected";

    /**
     * Set by the first crop-selected broadcast and cleared in setupListeners, so only one
     * selection per show leads to navigation.
     */
    private boolean cropSelectionHandled = false;

    public MyCropsPage(MainActivity activity, int layoutRes, int containerId, ScreenId screenId, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenId, blurImageId);

        // The same receiver is registered once for each action;
        // LocalBroadcastManager.unregisterReceiver in onDestroy removes both registrations
        // together.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
                new IntentFilter(reloadCropsAction)
        );
    LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
                new IntentFilter(cropSelectedAction)
        );
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(reloadCropsAction)) {
                loadCrops(true);
            } else if (intent.getAction().equals(cropSelectedAction)) {
                if(cropSelectionHandled) return;
                // A missing item id reaches the deficiency screen as -1. The session data is
                // cleared before the screen changes.
                cropSelectionHandled = true;
                ((DeficiencyListScreen) activity.getNavigator().screens.get(ScreenManager.ScreenId.DEFICIENCIES)).setPlantId(intent.getIntExtra(TileBuilder.EXTRA_ITEM_ID, -1));
                SessionHolder.clearAll();
                showMyCrops();
            }
        }
    };


    /**
     * With render true the tiles are built at once. With false it waits for the list's next global
     * layout, then calls itself with true and removes the listener, so the tiles are built once
     * per request.
     */
    private void populateList(final LinearLayout list, final List<FlaggedItem> items, boolean render) {
        if (render) {
            TileBuilder.populateProductTiles(activity, 250, list, items, true, false, false, cropSelectedAction);
        } else {
            list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    populateList(list, items, true);
                    list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }


    @Override
    public int getMenuResId() { return 0; }

    @Override
    public void onPause() {
        super.onPause();
        loadCrops(true);
    }

    @Override
    public void onShow() {
        super.onShow();
        setShowNavigation(true);
        setupListeners();

    }

    @Override
    public void attach(MainActivity mainActivity) { }

    @Override
    public boolean onMenuItemSelected(int itemId) { return false; }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    @Override
    public void release() { }

    /**
     * Runs on every show. It clears the selection guard, loads the lists with deferred rendering
     * and installs the scroll listener. API 23 and later use View.OnScrollChangeListener, and
     * older versions use the view tree observer.
     */
    public void setupListeners() {

        cropSelectionHandled = false;

        loadCrops(false);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                @Override
                public void onScrollChange(View scrollView, int scrollX, int scrollY, int oldX, int oldY) {
                    updateStickyHeader();
                }
            });
        } else {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    updateStickyHeader();
                }
            });
        }


    }

    /**
     * Reloads both lists from the database using the country record for the selected language,
     * with the country code upper-cased for the lookup. bindViews runs first because the lists and
     * bars are used right after.
     */
    private void loadCrops(boolean render) {
        bindViews();

        MeasureRecord currentCountryCode = CheckItDatabase.getInstance(activity).findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));

        List<FlaggedItem> productGroup = CheckItDatabase.getInstance(activity).listPlantsByGroup(
                currentCountryCode.getCountryCode().toUpperCase(),
                currentCountryCode.getUserGroupId(),
                activity);

        List<FlaggedItem> favourites = new ArrayList<>();
        List<FlaggedItem> others = new ArrayList<>();

        //Switch on the sticky headers
        favouriteList.setVisibility(View.VISIBLE);
        // Everything starts visible, so the checks after the split decide the final state from a
        // known baseline.
        inListFavouriteBar.setVisibility(View.VISIBLE);
        otherList.setVisibility(View.VISIBLE);
        inListOtherBar.setVisibility(View.VISIBLE);

        //Populate the array list
        for (FlaggedItem item : productGroup) {

            // A crop counts as a favourite only for a logged-in user, so a logged-out user gets
            // every crop in others.
            if (AppPreferences.isLoggedInUser(activity) && AppPreferences.isFavourite(activity, item.getId())) {
                favourites.add(item);
            } else {
                others.add(item);
            }
        }

        //Tell it to populate the list
        populateList(favouriteList, favourites, render);
        populateList(otherList, others, render);

        DeviceUtils.log("Fav size: " + favourites.size());
        DeviceUtils.log("Other size: " + others.size());

        //Hide the lists if there are no entries in for them
        if (favourites.size() > 0) {
            favouriteList.setVisibility(View.VISIBLE);
            inListFavouriteBar.setVisibility(View.VISIBLE);
        } else {
            favouriteList.setVisibility(View.INVISIBLE);
            inListFavouriteBar.setVisibility(View.GONE);
        }

        if (others.size() > 0) {
            otherList.setVisibility(View.VISIBLE);
            inListOtherBar.setVisibility(View.VISIBLE);
        } else {
            otherList.setVisibility(View.INVISIBLE);
            inListOtherBar.setVisibility(View.GONE);
        }

        //Hide both in-list headers unless both lists have entries
        if(favourites.size() == 0 || others.size() == 0) {
            // For example, two favourites and no others leave favouriteList visible, otherList
            // INVISIBLE and both in-list bars GONE.
            inListOtherBar.setVisibility(View.GONE);
            inListFavouriteBar.setVisibility(View.GONE);
        }

    }

    /**
     * Walks the bars from last to first and stops at the first one that decides the pinned header.
     * A bar that is not visible only hides its own pinned copy. If no bar matches, the pinned
     * headers keep their previous state.
     */
    private void updateStickyHeader() {

        int scrollY = scrollView.getScrollY();

        for (int i = inListBars.size() - 1; i >= 0; i--) {

            if (inListBars.get(i).getVisibility() != View.VISIBLE) {
                headerBars.get(i).setVisibility(View.INVISIBLE);
                continue;
            }

            // Once the scroll passes this bar's top, only its pinned header shows, fixed at twice
            // the action bar height.
            if (scrollY > inListBars.get(i).getY()) {

                //Pin this header below the action bar and hide the others
                for (TextViewWithFont headerBar : headerBars) {
                    headerBar.setVisibility(View.INVISIBLE);
                }

                headerBars.get(i).setY(2 * activity.getResources().getDimension(R.dimen.action_bar_height));
                headerBars.get(i).setVisibility(View.VISIBLE);
                return;
            } else if (scrollY > inListBars.get(i).getY() - inListBars.get(i).getHeight()) {
                // Within one bar height before this bar, its pinned copy hides and the previous
                // section's header is pushed up by the overlap. For example, with target 112, the
                // bar at y 500, height 40 and scrollY 480, the header's y is 112 + 20 - 40 = 92,
                // and it reaches 72 as scrollY nears 500.
                headerBars.get(i).setVisibility(View.INVISIBLE);

                // For the first bar there is no earlier header, so only the hide applies.
                if ((i - 1) >= 0) {
                    headerBars.get(i - 1).setVisibility(View.VISIBLE);
                    float target = 2 * activity.getResources().getDimension(R.dimen.action_bar_height);
                    headerBars.get(i - 1).setY(target - (scrollY - inListBars.get(i).getY()) - inListBars.get(i).getHeight());
                }
                return;
            }


        }
    }

    /**
     * Pushes the reverse step first, then slides MY_CROPS out to the left and DEFICIENCIES in from
     * the right; the pushed Runnable undoes exactly this pair.
     */
    private void showMyCrops() {


        activity.backStack.push(new Runnable() {
            @Override
            public void run() {
                activity.getNavigator().removeScreen(ScreenManager.ScreenId.DEFICIENCIES, ScreenManager.ScreenTransition.RIGHT);
                activity.getNavigator().addScreen(ScreenId.MY_CROPS, ScreenTransition.LEFT);
            }
        });


        activity.getNavigator().removeScreen(ScreenId.MY_CROPS, ScreenTransition.LEFT);
        activity.getNavigator().addScreen(ScreenId.DEFICIENCIES, ScreenTransition.RIGHT);
    }

    public void bindViews() {
        scrollView = (ScrollView) rootView.findViewById(R.id.myCrops_scrollingView);
        favouriteList = (LinearLayout) rootView.findViewById(R.id.myCrops_favouriteList);
        otherList = (LinearLayout) rootView.findViewById(R.id.myCrops_othersList);
        favouriteBar = (TextViewWithFont) rootView.findViewById(R.id.myCrops_favouriteBar);
        otherBar = (TextViewWithFont) rootView.findViewById(R.id.myCrops_otherBar);
        inListFavouriteBar = (TextViewWithFont) rootView.findViewById(R.id.myCrops_inListFavouriteBar);
        inListOtherBar = (TextViewWithFont) rootView.findViewById(R.id.myCrops_inListOtherBar);

        // Cleared before refilling because bindViews runs on every loadCrops; without this the
        // lists would fill with duplicates and the index pairing would break.
        inListBars.clear();
        headerBars.clear();

        inListBars.add(inListFavouriteBar);
        inListBars.add(inListOtherBar);

        headerBars.add(favouriteBar);
        headerBars.add(otherBar);

    }


}
