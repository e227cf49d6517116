/*
 * Shows the help topic list and sends a tap on the crops or products bar to the help screen for
 * that topic. Each click handler first sets the topic on the shared HelpPage instance, taken from
 * the navigator's screen map, and then navigates. On a phone it swaps HELP_LIST for HELP with
 * slide transitions and pushes a Runnable onto activity.backStack that reverses the swap. On a
 * tablet it asks the SettingsScreen to show HELP and pushes a return step onto firstBackStack only
 * when showScreen returns true. View references are looked up again on every show through
 * bindViews.
 */
package com.zensalor.checkit.help;

import android.view.View;
import android.widget.RelativeLayout;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.screens.ScreenManager.ScreenTransition;
import com.zensalor.checkit.screens.settings.SettingsScreen;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;

public class HelpListPage extends BaseScreen {
    public HelpListPage(MainActivity activity, int layoutRes, int containerId, ScreenId screenId, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenId, blurImageId);
    }

    /**
     * These four fields are set by bindViews, which runs only from onShow, so they are null before
     * the first show.
     */
    View titleBar;
    View cropsBar;
    View productsBar;
    View leftBar;

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public void onShow() {
        super.onShow();
        setupClickListeners();
    }

    @Override
    public void attach(MainActivity mainActivity) {

    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        return false;
    }

    @Override
    public void release() {

    }

    /**
     * Clears the title bar margins; titleBar must already be bound, which happens in onShow.
     */
    @Override
    public void onResume() {
        ((RelativeLayout.LayoutParams) titleBar.getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    /**
     * Binds the views and then sets new listeners; setOnClickListener replaces the earlier one, so
     * running this on each show does not stack handlers.
     */
    public void setupClickListeners() {
        bindViews();

        // The left bar is shown only on tablets; phones use INVISIBLE, which keeps its space in
        // the layout, rather than GONE.
        if (DeviceUtils.isTablet(activity)) {
            leftBar.setVisibility(View.VISIBLE);
        } else {
            leftBar.setVisibility(View.INVISIBLE);
        }

        cropsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drops the tap when ClickGuard refuses it or a screen transition is still
                // running, so a quick double tap cannot start two navigations.
                if(!ClickGuard.tryAcquire() || activity.getNavigator().isAnimating()) return;

                // The topic must be set before HELP is shown, because HelpPage reads it only in
                // setupPager, which its onShow calls.
                if (!DeviceUtils.isTablet(activity)) {

                    ((HelpPage) activity.getNavigator().screens.get(ScreenId.HELP)).setTopic(HelpPage.HelpTopic.CROPS);

                    // Slides the list out to the left and the help screen in from the right; the
                    // Runnable pushed next plays the same pair in reverse.
                    activity.getNavigator().removeScreen(ScreenId.HELP_LIST, ScreenTransition.LEFT);
                    activity.getNavigator().addScreen(ScreenId.HELP, ScreenTransition.RIGHT);

                    activity.backStack.push(new Runnable() {
                        @Override
                        public void run() {
                            activity.getNavigator().removeScreen(ScreenId.HELP, ScreenTransition.RIGHT);
                            activity.getNavigator().addScreen(ScreenId.HELP_LIST, ScreenTransition.LEFT);
                        }
                    });

                } else {

                    ((HelpPage) activity.getNavigator().screens.get(ScreenId.HELP)).setTopic(HelpPage.HelpTopic.CROPS);
                    // On a tablet the help screen is shown through SettingsScreen. The return step
                    // to HELP_LIST is pushed onto firstBackStack only when showScreen returns
                    // true, so a refused show leaves no extra entry.
                    boolean shown = ((SettingsScreen) activity.getNavigator().screens.get(ScreenManager.ScreenId.SETTINGS)).showScreen(ScreenId.HELP, false);

                    if (shown) activity.firstBackStack.push(new Runnable() {
                        @Override
                        public void run() {
                            ((SettingsScreen) activity.getNavigator().screens.get(ScreenManager.ScreenId.SETTINGS)).showScreen(ScreenId.HELP_LIST, true);
                        }
                    });

                }
            }

        });

        // Follows the crops handler step for step, with the PRODUCTS topic in place of CROPS.
        productsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ClickGuard.tryAcquire() || activity.getNavigator().isAnimating()) return;

                if (!DeviceUtils.isTablet(activity)) {

                    ((HelpPage) activity.getNavigator().screens.get(ScreenId.HELP)).setTopic(HelpPage.HelpTopic.PRODUCTS);

                    activity.getNavigator().removeScreen(ScreenId.HELP_LIST, ScreenTransition.LEFT);
                    activity.getNavigator().addScreen(ScreenId.HELP, ScreenTransition.RIGHT);

                    activity.backStack.push(new Runnable() {
                        @Override
                        public void run() {
                            activity.getNavigator().removeScreen(ScreenId.HELP, ScreenTransition.RIGHT);
                            activity.getNavigator().addScreen(ScreenId.HELP_LIST, ScreenTransition.LEFT);
                        }
                    });

                } else {
                    ((HelpPage) activity.getNavigator().screens.get(ScreenId.HELP)).setTopic(HelpPage.HelpTopic.PRODUCTS);

                    boolean shown = ((SettingsScreen) activity.getNavigator().screens.get(ScreenManager.ScreenId.SETTINGS)).showScreen(ScreenId.HELP, false);

                    if (shown) activity.firstBackStack.push(new Runnable() {
                        @Override
                        public void run() {
                            ((SettingsScreen) activity.getNavigator().screens.get(ScreenManager.ScreenId.SETTINGS)).showScreen(ScreenId.HELP_LIST, true);

                        }
                    });
                }

            }
        });


    }

    /**
     * Looks up all four views in rootView again on each call, so the fields always come from the
     * root that the base screen currently holds.
     */
    public void bindViews() {
        titleBar = rootView.findViewById(R.id.helpList_titleBar);
        leftBar = rootView.findViewById(R.id.helpList_leftBar);
        cropsBar = rootView.findViewById(R.id.helpList_crops_bar);
        productsBar = rootView.findViewById(R.id.helpList_productsBar);
    }
}
