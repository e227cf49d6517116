/*
 * Shows the selected country's plants as tiles and opens a yellow favourite bar next to a tapped
 * tile. Tile taps arrive as local broadcasts carrying the item id, view id and row index.
 * onCropClicked then either animates a bar into cropsList below or above that row, or collapses
 * the open bar and re-clicks the tapped tile. The bar toggles the favourite for logged-in users
 * and shows a can't-favourite modal to anyone else. cropBarShown, expandedBar, expandedItem,
 * expandedPlantId and animating are shared by opening, collapsing and icon updates.
 */
package com.zensalor.checkit.flow;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.model.ActionButton;
import com.zensalor.checkit.model.FlaggedItem;
import com.zensalor.checkit.model.MeasureRecord;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.SsoLogin;
import com.zensalor.checkit.util.Strings;
import com.zensalor.checkit.util.TileBuilder;
import com.zensalor.checkit.views.ButtonWithFont;
import com.zensalor.checkit.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

public class FavouritesScreen extends BaseScreen {


    @Override
    public int getMenuResId(){ return R.menu.menu_favourites; }

    /**
     * The receiver is registered here for the life of the screen object, and onDestroy unregisters
     * it.
     */
    public FavouritesScreen(MainActivity activity, int layoutRes, int containerId, ScreenManager.ScreenId screenId, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenId, blurImageId);
        LocalBroadcastManager.getInstance(activity).registerReceiver(cropClickReceiver, new IntentFilter(CROP_CLICKED_ACTION));
        loginPromptShown = false;
    }

    @Override
    public void attach(MainActivity activity){

    }

    @Override
    public void onShow(){
        super.onShow();
        setUp();

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(cropClickReceiver);
    }

    @Override
    public void release() {

    }

    public boolean isTouchBlocked(View view){
        return false;
    }

    ScrollView scrollView;

    LinearLayout cropsList;
    ButtonWithFont continueButton;
    View titleBar;

    /**
     * True from the moment a bar is inserted until collapseCropBar starts. It decides whether the
     * next tile tap opens a bar or closes the current one.
     */
    boolean cropBarShown = false;
    /**
     * Child index in cropsList where the open bar was inserted, or -1 when no bar is present.
     */
    int insertIndex = -1;

    /**
     * Id of the plant whose bar was last opened. It is set back to -1 after a favourite toggle or
     * after the same tile's tap closes its bar.
     */
    int expandedPlantId = -1;
    RelativeLayout expandedBar = null;
    RelativeLayout expandedItem = null;

    /**
     * Set when either animator starts and cleared when it ends. While it is true, onCropClicked
     * ignores taps.
     */
    boolean animating = false;

    /**
     * Reset only in the constructor, so the login prompt appears at most once per screen object.
     */
    boolean loginPromptShown = false;

    /**
     * Localizes the login item by using its current title as the lookup key, and hides the item
     * once onboarding is complete or the user is logged in.
     */
    @Override
    public void setupMenu(Menu menu){
        MenuItem item = menu.findItem(R.id.action_favourites_login);
        if(item == null)
            return;
        item.setTitle(LocalizedStrings.getString(item.getTitle() + ""));

        if(AppPreferences.hasCompletedOnboarding(activity) || AppPreferences.isLoggedInUser(activity))
            item.setVisible(false);
    }

    @Override
    public boolean onMenuItemSelected(int id){
        if(id == R.id.action_favourites_login) {
            SsoLogin.initialize(activity, "favourites");
            return true;
        }

        return false;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Reloads tiles immediately instead of waiting for a layout pass as setUp does.
        loadCrops(true);
    }

    @Override
    public void onResume(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleBar.getLayoutParams();
        params.setMargins(0,0,0,0);
    }

    /**
     * The bar starts at height 0 so the open animation can grow it. Its heart shows as favourited
     * only for a logged-in user who has favourited this item.
     */
    private RelativeLayout createCropBar(final FlaggedItem item){
        RelativeLayout cropBar = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.crop_name_yellow_bar, rootView, false);
        ViewGroup.LayoutParams params = cropBar.getLayoutParams();
        params.height = 0;

        TextViewWithFont cropName = (TextViewWithFont)cropBar.findViewById(R.id.yellow_cropName);

        cropName.setText(item.getName());

        ImageView faveButton = (ImageView)cropBar.findViewById(R.id.yellow_bar_faveButton);

        if(AppPreferences.isLoggedInUser(activity) && AppPreferences.isFavourite(activity, item.getId()))
            faveButton.setImageResource(R.drawable.icon_faved_white);
        else
            faveButton.setImageResource(R.drawable.icon_unfaved_white);

        cropBar.findViewById(R.id.yellow_bar_clicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored when the click guard refuses or a screen transition is animating.
                if(!ClickGuard.tryAcquire() || activity.getNavigator().isAnimating())
                    return;
                if(AppPreferences.isLoggedInUser(activity)) {
                    DeviceUtils.log("favourite bar clicked");

                    // Flips the stored flag, then collapses the bar with no tile to re-click.
                    // Clearing expandedPlantId lets the next tap on the same tile open the bar
                    // again.
                    AppPreferences.setFavourite(activity, item.getId(), !AppPreferences.isFavourite(activity, item.getId()));

                    float height = activity.getResources().getDimension(R.dimen.action_bar_height);

                    collapseCropBar(null, height);

                    expandedPlantId = -1;
                }
                else{
                    // Dismiss removes the blur and the modal, which slides out to the left.
                    Runnable dismiss = new Runnable() {
                        @Override
                        public void run() {
                            removeBlur();

                            activity.getNavigator().removeScreen(ScreenManager.ScreenId.MODAL, ScreenManager.ScreenTransition.LEFT);

                        }
                    };
                    blur();
                    List<ActionButton> buttons = new ArrayList<>();

                    // The only button, labelled with the previous string, pops and runs the top
                    // back-stack entry.
                    buttons.add(new ActionButton(LocalizedStrings.getString(Strings.Buttons.previous), new Runnable() {
                        @Override
                        public void run() {
                            activity.backStack.pop().run();
                        }
                    }));
                    activity.showModal(LocalizedStrings.getString(Strings.Dialogs.CantFavourite.title), LocalizedStrings.getString(Strings.Dialogs.CantFavourite.message),
                            dismiss, buttons);
                }
            }
        });

        return cropBar;
    }


    public static String CROP_CLICKED_ACTION = "crop-clicked-userprofile";

    /**
     * Missing extras default to -1 for the item and view ids and to 0 for the row index.
     */
    BroadcastReceiver cropClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(CROP_CLICKED_ACTION)){
                onCropClicked(intent.getIntExtra(TileBuilder.EXTRA_ITEM_ID, -1),
                        intent.getIntExtra(TileBuilder.EXTRA_VIEW_ID, -1), intent.getIntExtra(TileBuilder.EXTRA_HORIZ_ID, 0));
            }
        }
    };

    private void onCropClicked(int itemId, int viewId, int rowIndex){
        // The view id from the broadcast is looked up in rootView. If nothing is found, the case
        // is logged and the tap is dropped.
        View view = rootView.findViewById(viewId);

        if(view == null) {
            DeviceUtils.logException(new NullPointerException("CANNOT FIND VIEW ON USER PROFILE"));
            return;
        }

        // Loads the plant in the selected country's language code. This lookup happens before the
        // animating check.
        final FlaggedItem item = CheckItDatabase.getInstance(activity).loadPlant(CheckItDatabase.getInstance(activity).findCountryCode(activity, AppPreferences.getSelectedLanguage(activity)).getLanguageCode(), itemId, activity);

        int[] location = new int[] {0, 0};
        view.getLocationOnScreen(location);
        int y = location[1];
        // upper is true when the tile's top is at or above half the screen height. For example, on
        // a 1920-pixel screen y=960 counts as upper and y=961 does not.
        final boolean upper = !(y > DeviceUtils.getScreenHeight()/2);

        if(animating)
            return;

        float height = activity.getResources().getDimension(R.dimen.action_bar_height);

        // With a bar open, any tap collapses it and passes the tapped tile on, so that tile is
        // clicked again after the collapse.
        if(cropBarShown){
            collapseCropBar(view, height);
        }
        else {
            // Reached by the re-click after collapsing this same plant's bar, so tapping the open
            // tile closes it instead of reopening it.
            if(expandedPlantId == item.getId()) {
                expandedPlantId = -1;
                return;
            }

            // The tile's parent is stored before updateBarIcons, which reads expandedItem and
            // expandedPlantId.
            expandedItem = (RelativeLayout)view.getParent();

            DeviceUtils.log("Plant " + item.getName() + " has been clicked");

            expandedPlantId = item.getId();

            // The arrow on child 2 is flipped (scaleY -1) when the tile is in the lower half,
            // where the bar is placed above it.
            updateBarIcons(true, !upper);

            cropBarShown = true;

            float mul = -1;

            // The bar goes below the clicked row in the upper half, above it in the lower half
            insertIndex = rowIndex + 1;

            if(!upper) {
                insertIndex = rowIndex;
                mul = 1;
            }

            // Scrolls up by one bar height for upper tiles and down for lower ones. For example, a
            // 56-pixel bar under an upper tile at scroll 400 targets 344.
            scrollView.smoothScrollTo(0, scrollView.getScrollY() + (int)(height*mul));

            final RelativeLayout bar = createCropBar(item);
            expandedBar = bar;

            // rowIndex is used directly as a child index of cropsList, so rowIndex+1 puts the bar
            // after the tapped row and rowIndex puts it before.
            cropsList.addView(bar, insertIndex);

            // Grows the bar from 0 to the action-bar height over 100 ms, truncating each animated
            // value to whole pixels.
            final ValueAnimator animator = new ValueAnimator();
            animator.setFloatValues(0, height);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bar.getLayoutParams();
                    params.height = Float.valueOf((float)animation.getAnimatedValue()).intValue();
                    bar.setLayoutParams(params);

                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            animator.setDuration(100);
            animator.start();
        }
    }

    /**
     * tile is the tile to re-click after collapsing, or null to close only.
     */
    private void collapseCropBar(final View tile, float height){
        // Cleared before the animation so the collapse already counts as closed, while animating
        // still blocks taps until the end.
        cropBarShown = false;

        // Refreshes the heart and hides the arrow. The second argument has no effect when the bar
        // is hidden.
        updateBarIcons(false, true);

        final ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(height, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Relies on expandedBar staying non-null for the whole animation, which holds
                // because it is cleared only in onAnimationEnd.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)expandedBar.getLayoutParams();
                params.height = Float.valueOf((float)animation.getAnimatedValue()).intValue();
                expandedBar.setLayoutParams(params);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The bar is removed and its state reset only after the final frame, so each
                // update still finds expandedBar.
                cropsList.removeView(expandedBar);
                insertIndex = -1;
                expandedBar = null;
                animating = false;
                expandedItem = null;
                // Re-dispatch the click that closed the bar so the new crop opens
                if(tile != null) {
                    // Releases the click guard before clicking the tile again, so the tile's
                    // listener handles the tap afresh.
                    ClickGuard.release();
                    tile.performClick();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animator.setDuration(100);
        animator.start();
    }

    /**
     * Requires expandedItem to be set. Child 1 of the tile is visible only when a logged-in user
     * has favourited expandedPlantId, and child 2 is visible only while a bar is shown.
     */
    private void updateBarIcons(boolean showBar, boolean upper){
        if(AppPreferences.isLoggedInUser(activity) && AppPreferences.isFavourite(activity, expandedPlantId))
            expandedItem.getChildAt(1).setVisibility(View.VISIBLE);
        else
            expandedItem.getChildAt(1).setVisibility(View.INVISIBLE);

        if(showBar){
            expandedItem.getChildAt(2).setVisibility(View.VISIBLE);
            if(upper)
                expandedItem.getChildAt(2).setScaleY(-1);
            else
                expandedItem.getChildAt(2).setScaleY(1);
        }
        else{
            expandedItem.getChildAt(2).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With false, the load waits for the next global layout of cropsList, runs once and then
     * removes its listener. With true, it loads at once.
     */
    private void loadCrops(boolean initialized){
        if(initialized){
            MeasureRecord countryCode = CheckItDatabase.getInstance(activity).findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));
            // The country's code, upper-cased, and its user group id select the plant group.
            List<FlaggedItem> plants = CheckItDatabase.getInstance(activity).listPlantsByGroup(countryCode.getCountryCode().toUpperCase(), countryCode.getUserGroupId(), activity);

            // The tiles are built with the same action that cropClickReceiver filters on, and the
            // size and flags are passed to TileBuilder as they stand.
            TileBuilder.populateProductTiles(activity, 140, cropsList, plants, false, false, true, CROP_CLICKED_ACTION);
        }
        else{
            cropsList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    loadCrops(true);

                    cropsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public void setUp(){

        bindViews();

        // Defers the tile load until cropsList has been laid out.
        loadCrops(false);

        if(AppPreferences.isCurrentlyInOnboarding(activity)) {
            setShowNavigation(false);
            continueButton.setVisibility(View.VISIBLE);
        }
        else{
            setShowNavigation(true);
            continueButton.setVisibility(View.GONE);
        }

        continueButton.setClickRunnable(new Runnable() {
            @Override
            public void run() {
                activity.getNavigator().removeScreen(ScreenManager.ScreenId.FAVOURITES, ScreenManager.ScreenTransition.LEFT);
                activity.getNavigator().addScreen(SetupFlow.nextScreen(activity, ScreenManager.ScreenId.FAVOURITES), ScreenManager.ScreenTransition.RIGHT);
            }
        });

        // Resets the scroll position to the top, and any failure is logged rather than thrown.
        try {
            rootView.findViewById(R.id.userProfile_scrollingView).scrollTo(0, 0);
        }
        catch(Exception e){
            DeviceUtils.logException(e);
        }

        // The login prompt is considered only before onboarding is complete and only if it has not
        // yet been shown by this screen object.
        if(AppPreferences.hasCompletedOnboarding(activity))
            return;

        if(loginPromptShown)
            return;

        // The check runs after 500 ms on the UI thread, so a login completed in that time
        // suppresses the prompt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(!AppPreferences.isLoggedInUser(activity)) {
                            loginPromptShown = true;
                            showLoginPrompt();
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Both buttons first pop and run the top back-stack entry, and the first then starts SSO
     * login. The first button's label uses the prompt's title string.
     */
    private void showLoginPrompt(){
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                removeBlur();

                activity.getNavigator().removeScreen(ScreenManager.ScreenId.MODAL, ScreenManager.ScreenTransition.LEFT);
            }
        };
        showBlur(true);
        List<ActionButton> buttons = new ArrayList<>();

        buttons.add(new ActionButton(LocalizedStrings.getString(Strings.Dialogs.LoginRegisterPrompt.title), new Runnable() {
            @Override
            public void run() {
                activity.backStack.pop().run();
                SsoLogin.initialize(activity, "favourites");
            }
        }));

        buttons.add(new ActionButton(LocalizedStrings.getString(Strings.ActionBar.skip), new Runnable() {
            @Override
            public void run() {
                activity.backStack.pop().run();
            }
        }));
        activity.showModal(LocalizedStrings.getString(Strings.Dialogs.LoginRegisterPrompt.title), LocalizedStrings.getString(Strings.Dialogs.LoginRegisterPrompt.message),
                dismiss, buttons);
    }

    /**
     * All four views come from rootView, and setUp and onResume use these fields after binding.
     */
    public void bindViews(){
        continueButton = (ButtonWithFont)rootView.findViewById(R.id.userProfile_continueButton);
        scrollView = (ScrollView)rootView.findViewById(R.id.userProfile_scrollingView);
        cropsList = (LinearLayout)rootView.findViewById(R.id.userProfile_cropsList);
        titleBar = rootView.findViewById(R.id.userProfile_titleBar);
    }
}
