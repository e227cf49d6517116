/*
 * Presents a three-page swipeable help guide for one topic, crops or products, with page dots,
 * arrow buttons and a continue button used during onboarding. Callers choose the topic with
 * setTopic before the screen is shown. setupPager, run from both onShow and onPause, rebinds the
 * views and sets the title and button visibility from the topic, the device type and the
 * onboarding preferences. It then installs a new HelpPagerAdapter built from the topic's page keys
 * and resets the dots and arrows to the first page. Arrow taps move the pager one page with bounds
 * checks, swapping direction in right-to-left layouts, and a page listener fades whichever arrow
 * would point past the first or last page.
 */
package com.zensalor.checkit.help;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.adapters.HelpPageFragment.HelpPagerAdapter;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.flow.SetupFlow;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.screens.ScreenManager.ScreenTransition;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.Strings;
import com.zensalor.checkit.views.ButtonWithFont;
import com.zensalor.checkit.views.TextViewWithFont;

public class HelpPage extends BaseScreen {
    public HelpPage(MainActivity activity, int layoutRes, int containerId, ScreenId screenId, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenId, blurImageId);
    }

    TextViewWithFont titleText;
    View titleBar;
    ViewPager pager;
    TabLayout tabDots;
    ImageView backButton;
    ImageView leftArrow;
    ImageView rightArrow;
    ButtonWithFont continueButton;

    /**
     * Each topic carries a key passed to the pager adapter and the string keys of its pages. The
     * dot code below addresses tabs 0 to 2 directly, so each topic must keep exactly three items.
     */
    public enum HelpTopic {
        CROPS("crops",
                new String[]{Strings.Screens.CropsHelp.page1, Strings.Screens.CropsHelp.page2, Strings.Screens.CropsHelp.page3}),
        PRODUCTS("products",
                new String[]{Strings.Screens.ProductsHelp.page1, Strings.Screens.ProductsHelp.page2, Strings.Screens.ProductsHelp.page3});

        public String key;
        public String[] items;

        HelpTopic(String key, String[] items) {
            this.key = key;
            this.items = items;
        }
    }

    /**
     * Defaults to CROPS and is read only inside setupPager, so a change takes effect the next time
     * the pager is rebuilt.
     */
    HelpTopic topic = HelpTopic.CROPS;

    public void setTopic(HelpTopic topic) {
        this.topic = topic;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public void onShow() {
        super.onShow();
        setupPager();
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

    @Override
    public void onPause() {
        super.onPause();
        // Rebuilds the pager, so the dots and arrows return to their first-page state.
        setupPager();
    }

    /**
     * titleBar is bound in setupPager, so this relies on onShow having run first.
     */
    @Override
    public void onResume() {
        ((RelativeLayout.LayoutParams) titleBar.getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    public void setupPager() {

        bindViews();

        // The back button shows only on tablets once onboarding is complete; phones and users
        // still in onboarding get it INVISIBLE.
        if (DeviceUtils.isTablet(activity) && AppPreferences.hasCompletedOnboarding(activity)) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }

        if (topic == HelpTopic.CROPS) {
            titleText.setText(LocalizedStrings.getString(Strings.Screens.CropsHelp.title));
        } else if (topic == HelpTopic.PRODUCTS) {
            titleText.setText(LocalizedStrings.getString(Strings.Screens.ProductsHelp.title));
        }

        // During onboarding the navigation is hidden and the continue button keeps its visibility
        // from the layout; outside onboarding the button is removed with GONE.
        if (AppPreferences.isCurrentlyInOnboarding(activity)) {
            setShowNavigation(false);
        } else {
            setShowNavigation(true);
            continueButton.setVisibility(View.GONE);
        }

        // Marks the onboarding help as viewed before leaving. HELP then slides out to the left,
        // and SetupFlow picks the screen that follows HELP, which slides in from the right.
        continueButton.setClickRunnable(new Runnable() {
            @Override
            public void run() {
                AppPreferences.setViewedOnboardingHelp(activity, true);

                activity.getNavigator().removeScreen(ScreenId.HELP, ScreenTransition.LEFT);
                ScreenId nextScreen = SetupFlow.nextScreen(activity, ScreenId.HELP);
                activity.getNavigator().addScreen(nextScreen, ScreenTransition.RIGHT);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignored while ClickGuard refuses the tap or a transition is animating; in
                // right-to-left layouts the right arrow points backward, so it calls
                // showPreviousPage.
                if(!ClickGuard.tryAcquire() || activity.getNavigator().isAnimating()) return;

                if (DeviceUtils.isRightToLeft(activity)) showPreviousPage();
                else showNextPage();

            }

        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ClickGuard.tryAcquire() || activity.getNavigator().isAnimating()) return;

                if (DeviceUtils.isRightToLeft(activity)) showNextPage();
                else showPreviousPage();

            }

        });

        // A new adapter is created on every setup from the current topic's items and key, using
        // the activity's support fragment manager.
        pager.setAdapter(new HelpPagerAdapter(activity.getSupportFragmentManager(), activity.getApplicationContext(), topic.items, topic.key));
        tabDots.setupWithViewPager(pager);

        // Resets all three dots to the default icon and then marks only the selected tab, so
        // exactly one dot is highlighted at a time.
        tabDots.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabDots.getTabAt(0).setIcon(R.drawable.default_dot);
                tabDots.getTabAt(1).setIcon(R.drawable.default_dot);
                tabDots.getTabAt(2).setIcon(R.drawable.default_dot);

                tab.setIcon(R.drawable.selected_dot);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Both arrows fade in on every page change. The two delayed checks read
        // pager.getCurrentItem after 200 ms, not the position argument, so the fade matches the
        // page reached by then.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                leftArrow.animate().alpha(1).setDuration(100).start();
                rightArrow.animate().alpha(1).setDuration(100).start();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On page 0 the backward arrow fades: the left one in left-to-right
                        // layouts, the right one in right-to-left layouts.
                        if (pager.getCurrentItem() == 0) {
                            View arrow;

                            if (DeviceUtils.isRightToLeft(activity)) arrow = rightArrow;
                            else arrow = leftArrow;

                            arrow.animate().alpha(0).setDuration(100).start();
                        }
                    }
                }, 200);

                // With three pages the last index is 2, so landing on page 2 fades the right
                // arrow, or the left one in right-to-left layouts; on page 1 both arrows stay
                // visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Fade out the forward arrow on the last page
                        if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                            View arrow;

                            if (DeviceUtils.isRightToLeft(activity)) arrow = leftArrow;
                            else arrow = rightArrow;

                            arrow.animate().alpha(0).setDuration(100).start();
                        }
                    }
                }, 200);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the tap to the activity's back handling instead of removing this screen
                // itself.
                activity.onBackPressed();
            }

        });

        // Highlights the first dot to match the new adapter, which starts on page 0.
        tabDots.getTabAt(0).setIcon(R.drawable.selected_dot);
        tabDots.getTabAt(1).setIcon(R.drawable.default_dot);
        tabDots.getTabAt(2).setIcon(R.drawable.default_dot);

        // Page 0 state: the forward arrow shows and the backward one fades, the right one in
        // right-to-left layouts.
        leftArrow.setAlpha(1f);
        rightArrow.setAlpha(1f);
        (DeviceUtils.isRightToLeft(activity) ? rightArrow : leftArrow).animate().alpha(0).setDuration(100).start();

    }

    /**
     * Moves back one page unless already on page 0; returns without effect if the pager has not
     * been bound yet.
     */
    private void showPreviousPage() {
        if (pager == null) return;
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    /**
     * Moves forward one page unless already on the last index, count minus one; with three pages,
     * a tap on page 2 does nothing.
     */
    private void showNextPage() {
        if (pager == null) return;
        if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);

        }
    }


    /**
     * Reads all eight views from rootView again on each setupPager call.
     */
    public void bindViews() {
        titleText = (TextViewWithFont) rootView.findViewById(R.id.help_titleText);
        titleBar = rootView.findViewById(R.id.help_titleBar);
        backButton = (ImageView) rootView.findViewById(R.id.help_tabletBackButton);
        pager = (ViewPager) rootView.findViewById(R.id.help_pager);
        tabDots = (TabLayout) rootView.findViewById(R.id.help_tabDots);
        leftArrow = (ImageView) rootView.findViewById(R.id.help_LeftArrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.help_RightArrow);
        continueButton = (ButtonWithFont) rootView.findViewById(R.id.help_continueButton);
    }
}
