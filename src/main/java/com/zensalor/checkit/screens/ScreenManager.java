/*
 * Keeps every app screen in a registry keyed by ScreenId and decides which content views sit in
 * the activity's screenWindow container. showScreen replaces everything with one base screen and
 * tracks it as currentScreen. addScreen layers further screens on top of it and removeScreen takes
 * them off again, and both keep backStack in stacking order with the front screen last. Screens
 * get onShow when they come forward and release when they are covered or removed, and the slide
 * and fade transitions finish their view bookkeeping inside animator end callbacks. The adding and
 * removing flags let add and remove calls be refused while an earlier one of the same kind is
 * still animating.
 */
package com.zensalor.checkit.screens;

import android.animation.Animator;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.contacts.ContactDetailPage;
import com.zensalor.checkit.contacts.ContactListPage;
import com.zensalor.checkit.contacts.ContactWindowScreen;
import com.zensalor.checkit.flow.CountrySelectScreen;
import com.zensalor.checkit.flow.DisclaimerPage;
import com.zensalor.checkit.flow.DisclaimerScreen;
import com.zensalor.checkit.flow.FavouritesScreen;
import com.zensalor.checkit.flow.SetupFlow;
import com.zensalor.checkit.help.HelpListPage;
import com.zensalor.checkit.help.HelpPage;
import com.zensalor.checkit.myCrops.DeficiencyDetailScreen;
import com.zensalor.checkit.myCrops.DeficiencyListScreen;
import com.zensalor.checkit.myCrops.FilterScreen;
import com.zensalor.checkit.myCrops.MyCropsPage;
import com.zensalor.checkit.myCrops.PhotoViewingScreen;
import com.zensalor.checkit.productdetail.PowerBrandsPage;
import com.zensalor.checkit.productdetail.ProductDetailPage;
import com.zensalor.checkit.productdetail.RecommendedProductsScreen;
import com.zensalor.checkit.screens.settings.SettingsScreen;
import com.zensalor.checkit.sheets.SafetySheetPage;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.views.ButtonWithFont;
import com.zensalor.checkit.views.TextViewWithFont;

import java.util.HashMap;
import java.util.Stack;

public class ScreenManager {
    /**
     * Supplies screenWindow, the container every screen's content view is added to and removed
     * from; it is also passed to each screen's constructor and to attach in reset.
     */
    MainActivity activity;
    /**
     * Screens in stacking order, bottom first, so peek gives the front one. showScreen cuts it to
     * a single entry, addScreen pushes and removeScreen removes by value.
     */
    public Stack<ScreenId> backStack = new Stack<>();
    /**
     * Filled once by registerScreens with an entry for every ScreenId value, so the lookups by id
     * below do not return null.
     */
    public HashMap<ScreenId, BaseScreen> screens = new HashMap<>();
    /**
     * Only showScreen changes this pair, through setCurrentScreen, so it names the base screen
     * shown last; screens layered by addScreen never become currentScreen.
     */
    public BaseScreen currentScreen;
    public ScreenId currentScreenId;
    /**
     * Set while an addScreen animation runs and cleared in its end callback, or at once for NONE;
     * removing does the same for removeScreen. The two flags are independent, so an add and a
     * remove can overlap.
     */
    private boolean adding = false;
    private boolean removing = false;
    /**
     * registerScreens must run before showInitialScreen, because showing a screen looks it up in
     * the registry. Passing false leaves the window empty until a caller shows a screen.
     */
    public ScreenManager(MainActivity activity,boolean showScreen){
        this.activity = activity;
        registerScreens();
        if(showScreen){
            showInitialScreen();
        }
    }


    /**
     * showScreen, addScreen and removeScreen branch on NONE, LEFT, RIGHT and FADE. LEFT and RIGHT
     * name the side the incoming view enters from, or, when removing, the side the outgoing view
     * leaves to.
     */
    public enum ScreenTransition{
        NONE,LEFT,RIGHT,FADE,
        Transition
    }
    /**
     * Keys for the screens registry and for backStack entries; registerScreens puts each value
     * exactly once.
     */
    public enum ScreenId{
        COUNTRY_SELECT,
        DISCLAIMER,
        PRIVACY_POLICY,
        HELP,
        FAVOURITES,
        HOME,
        MY_CROPS,
        SETTINGS,
        MODAL,
        HELP_LIST,
        DEFICIENCIES,
        FILTERS,
        DEFICIENCY_DETAIL,
        DEFICIENCY_IMAGE,
        RECOMMENDED_PRODUCTS,
        CONTACT_DETAILS,
        CONTACT_WINDOW,
        CONTACT_LIST,
        PRODUCT_CATALOGUE,
        PRODUCT_DETAIL,
        WEB_VIEW
    }

    /**
     * Adds the view as the last child of screenWindow, so it draws above the views already there,
     * then has the options menu rebuilt and refreshes the fonts in its tree. Any failure, such as
     * adding a view that still has a parent, is only logged and the remaining steps are skipped.
     */
    private void attachView(ViewGroup group){
        try {
            activity.screenWindow.addView(group);
            activity.invalidateOptionsMenu();
            applyFonts(group);
        }catch(Exception ex){
            DeviceUtils.logException(ex);
        }
    }
    /**
     * Counterpart of attachView: takes the view out of screenWindow and rebuilds the options menu,
     * logging any error instead of throwing.
     */
    private void detachView(ViewGroup group){
        try {


            activity.screenWindow.removeView(group);
            activity.invalidateOptionsMenu();
        }catch(Exception ex){
            DeviceUtils.logException(ex);
        }
    }
    //This is where we should register all screens by instantiating them
    private void registerScreens(){

        // Each screen is built from the activity, a layout resource, two view ids from that
        // screen's resources and its own ScreenId.
        this.screens.put(ScreenId.COUNTRY_SELECT,
                new CountrySelectScreen(this.activity, R.layout.onboarding_select_country, R.id.select_country_screen, ScreenId.COUNTRY_SELECT, R.id.select_country_blurImage));
        this.screens.put(ScreenId.DISCLAIMER,
                new DisclaimerScreen(this.activity, R.layout.onboarding_disclaimer_text, R.id.disclaimer_screen, ScreenId.DISCLAIMER, R.id.disclaimer_blurImage));
        // PRIVACY_POLICY reuses the disclaimer layout and view ids but is a separate
        // DisclaimerPage object under its own key.
        this.screens.put(ScreenId.PRIVACY_POLICY,
                new DisclaimerPage(this.activity, R.layout.onboarding_disclaimer_text, R.id.disclaimer_screen, ScreenId.PRIVACY_POLICY, R.id.disclaimer_blurImage));
        this.screens.put(ScreenId.HELP,
                new HelpPage(this.activity, R.layout.onboarding_help_page, R.id.help_screen, ScreenId.HELP, R.id.help_blurImage));
        this.screens.put(ScreenId.FAVOURITES,
                new FavouritesScreen(this.activity, R.layout.onboarding_favourites, R.id.userProfile_screen, ScreenId.FAVOURITES, R.id.userProfile_blurImage));

        this.screens.put(ScreenId.MY_CROPS,
                new MyCropsPage(this.activity, R.layout.my_crops_screen, R.id.myCrops_screen, ScreenId.MY_CROPS, R.id.myCrops_blurImage));
        this.screens.put(ScreenId.MODAL,
                new ModalScreen(this.activity, R.layout.layout_modal, R.id.modal_screen, ScreenId.MODAL, R.id.modal_blurimage));
        this.screens.put(ScreenId.HELP_LIST,
                new HelpListPage(this.activity, R.layout.help_menu_screen, R.id.helpList_screen, ScreenId.HELP_LIST, R.id.helpList_blurImage));
        this.screens.put(ScreenId.DEFICIENCIES,
                new DeficiencyListScreen(this.activity, R.layout.deficiencies_screen, R.id.deficiencies_screen, ScreenId.DEFICIENCIES, R.id.deficiencies_blurImage));
        this.screens.put(ScreenId.DEFICIENCY_DETAIL,
                new DeficiencyDetailScreen(this.activity, R.layout.deficiency_detail_screen, R.id.deficiencyDetail_screen, ScreenId.DEFICIENCY_DETAIL, R.id.deficiencyDetail_blurImage));
        this.screens.put(ScreenId.DEFICIENCY_IMAGE,
                new PhotoViewingScreen(this.activity, R.layout.photo_viewing_screen, R.id.photoViewing_screen, ScreenId.DEFICIENCY_IMAGE, R.id.photoViewing_blurImage));
        this.screens.put(ScreenId.RECOMMENDED_PRODUCTS,
                new RecommendedProductsScreen(this.activity, R.layout.recommended_products_page, R.id.recommendedProducts_screen, ScreenId.RECOMMENDED_PRODUCTS, R.id.recommendedProducts_blurImage));
        this.screens.put(ScreenId.CONTACT_DETAILS,
                new ContactDetailPage(this.activity, R.layout.contact_details_page, R.id.contactDetail_screen, ScreenId.CONTACT_DETAILS, R.id.contactDetail_blurImage));
        this.screens.put(ScreenId.CONTACT_LIST,
                new ContactListPage(this.activity, R.layout.contact_list_page, R.id.contactListPage_screen, ScreenId.CONTACT_LIST, R.id.contactListPage_blurImage));
        this.screens.put(ScreenId.PRODUCT_CATALOGUE,
                new PowerBrandsPage(this.activity, R.layout.product_powerbrand_page, R.id.powerBrands_screen, ScreenId.PRODUCT_CATALOGUE, R.id.powerBrands_blurImage));
        this.screens.put(ScreenId.PRODUCT_DETAIL,
                new ProductDetailPage(this.activity, R.layout.product_detail_page, R.id.productDetail_screen, ScreenId.PRODUCT_DETAIL, R.id.productDetail_blurImage));
        this.screens.put(ScreenId.WEB_VIEW,
                new SafetySheetPage(this.activity, R.layout.web_view_page, R.id.webview_screen, ScreenId.WEB_VIEW, R.id.webview_blurImage));
        // Only HOME, SETTINGS, FILTERS and CONTACT_WINDOW differ by device: tablets get the tablet
        // layouts and every other device the phone ones, with the same view ids either way.
        if(DeviceUtils.isTablet(activity)){
            this.screens.put(ScreenId.HOME,
                    new HomeScreen(this.activity, R.layout.home_screen_tablet, R.id.home_screen, ScreenId.HOME, R.id.homeScreen_blurImage));
            this.screens.put(ScreenId.SETTINGS,
                    new SettingsScreen(this.activity, R.layout.settings_screen_tablet, R.id.settings_screen, ScreenId.SETTINGS, R.id.settings_blurImage));
            this.screens.put(ScreenId.FILTERS,
                    new FilterScreen(this.activity, R.layout.filter_screen_tablet, R.id.filter_screen, ScreenId.FILTERS, R.id.filter_blurImage));
            this.screens.put(ScreenId.CONTACT_WINDOW,
                    new ContactWindowScreen(this.activity, R.layout.contact_layout_tablet, R.id.contactWindow_screen, ScreenId.CONTACT_WINDOW, R.id.contactWindow_blurImage));
        }else{

            this.screens.put(ScreenId.HOME,
                    new HomeScreen(this.activity, R.layout.home_screen_phone, R.id.home_screen, ScreenId.HOME, R.id.homeScreen_blurImage));
            this.screens.put(ScreenId.SETTINGS,
                    new SettingsScreen(this.activity, R.layout.settings_screen_phone, R.id.settings_screen, ScreenId.SETTINGS, R.id.settings_blurImage));
            this.screens.put(ScreenId.FILTERS,
                    new FilterScreen(this.activity, R.layout.filter_screen_phone, R.id.filter_screen, ScreenId.FILTERS, R.id.filter_blurImage));
            this.screens.put(ScreenId.CONTACT_WINDOW,
                    new ContactWindowScreen(this.activity, R.layout.contact_layout_phone, R.id.contactWindow_screen, ScreenId.CONTACT_WINDOW, R.id.contactWindow_blurImage));
        }

    }


    /**
     * Releases the outgoing current screen before switching; on the first call there is none.
     * Callers run this last, after the incoming screen has had onShow, so the new screen is shown
     * before the old one is released.
     */
    private void setCurrentScreen(ScreenId screenId){
        if(currentScreen!=null){
            currentScreen.release();
        }
        this.currentScreen = this.screens.get(screenId);

        this.currentScreenId = screenId;

    }


    /**
     * Returns the default display size in pixels. Only its width is used, as the distance a slide
     * starts from or ends at.
     */
    private Point getDisplaySize(){
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        Point currentSize = new Point();

        display.getSize(currentSize);
        return currentSize;
    }

    /**
     * Walks the tree depth first and calls refreshFont on every TextViewWithFont and
     * ButtonWithFont it reaches, recursing into nested groups. The group passed in is not checked
     * itself, only its descendants.
     */
    public void applyFonts(ViewGroup screen){

        for(int x =0;x<screen.getChildCount();x++){
            if(screen.getChildAt(x) instanceof ViewGroup)
            {
                applyFonts((ViewGroup)screen.getChildAt(x));

            }else if(screen.getChildAt(x) instanceof TextViewWithFont)
            {
                ((TextViewWithFont)screen.getChildAt(x)).refreshFont();
            }else if(screen.getChildAt(x) instanceof ButtonWithFont){
                ((ButtonWithFont)screen.getChildAt(x)).refreshFont();
            }
        }
    }

    /**
     * Both shorter forms end in the three-argument showScreen, with no transition and forced false
     * by default.
     */
    public void showScreen(ScreenId screenId){
        this.showScreen(screenId,ScreenTransition.NONE);
    }
    public void showScreen(ScreenId screenId, ScreenTransition transition){
        this.showScreen(screenId,transition,false);
    }
    /**
     * Makes screenId the only stacked screen and the new currentScreen. If the incoming view
     * already has a parent, the call returns without attaching anything unless forced is true.
     * When forced, the view is pulled out of that parent first, and if that removal throws, the
     * call gives up.
     */
    public void showScreen(ScreenId screenId, ScreenTransition transition, boolean forced){

        ViewGroup incomingContent = this.screens.get(screenId).getContentView();
        // If screenId is already at the front, for example stack [HOME] and showScreen(HOME), the
        // screen only gets onShow again and nothing is reattached or animated.
        if(!backStack.isEmpty() && (backStack.peek()==screenId)){
            //We're already there!
            this.screens.get(screenId).onShow();
            return;
        }
        // The stack is reset to [screenId] at this point, whichever path follows.
        backStack.clear();
        backStack.push(screenId);

        if(incomingContent.getParent()!=null){
            //Invalid. We won't allow this.
            if(!forced){
                return;
            }

            try{
                ((ViewGroup)incomingContent.getParent()).removeView(incomingContent);

            }catch(Exception e){
                return;
            }
        }

        //Become the first screen

        // A fade needs an outgoing screen to fade out; without one the screen is shown at once.
        if(transition==ScreenTransition.NONE || (transition==ScreenTransition.FADE && this.currentScreen==null)) {

            // Without an animation the outgoing views are dropped at once by clearing
            // screenWindow, which also removes any screens that addScreen layered there.
            ViewGroup location = activity.screenWindow;


            if (this.currentScreen != null) {
                location.removeAllViews();
            }
            if (incomingContent.getParent() != null) {
                ((ViewGroup) incomingContent.getParent()).removeAllViews();
            }

            attachView(incomingContent);
            this.screens.get(screenId).onShow();
            setCurrentScreen(screenId);
            return;
        }

        if(transition == ScreenTransition.LEFT){

            // The incoming view starts one screen width off the left edge and slides to 0 over 100
            // ms. Meanwhile the outgoing view shrinks to 90%. The listener takes itself off the
            // incoming view's animator when it ends, so a later shrink of that view does not run it
            // again.
            Point pt = getDisplaySize();
            int endVector = pt.x;
            incomingContent.setX(endVector*-1);
            attachView(incomingContent);
            this.screens.get(screenId).onShow();
            if(this.currentScreen!=null) {
                this.currentScreen.getContentView().animate().scaleX(0.9f).setDuration(100).start();
                this.currentScreen.getContentView().animate().scaleY(0.9f).setDuration(100).start();
            }
            incomingContent.animate().x(0).setDuration(100).setListener(new Animator.AnimatorListener(){
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    // Clearing the window and re-adding only the incoming view drops the outgoing
                    // view and any layered screens in one step. addView is called directly, so the
                    // view does not go through attachView's menu rebuild and font refresh a second
                    // time.
                    ScreenManager.this.activity.screenWindow.removeAllViews();
                    ScreenManager.this.activity.screenWindow.addView(incomingContent);
                    incomingContent.setX(0);
                    // currentScreen is still the outgoing screen here, because setCurrentScreen
                    // runs last. Its position and scale are restored so it looks right the next
                    // time it is attached. There is none when this is the first screen.
                    if(currentScreen!=null) {
                        currentScreen.getContentView().setX(0);
                        currentScreen.getContentView().setScaleX(1.0f);
                        currentScreen.getContentView().setScaleY(1.0f);
                    }
                    setCurrentScreen(screenId);
                    incomingContent.animate().setListener(null);

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }else if(transition == ScreenTransition.RIGHT){
            Point pt = getDisplaySize();
            int endVector = pt.x;
            // Mirror of the LEFT branch: on a display 1080 pixels wide the view starts at x = 1080
            // and slides to 0 in 100 ms while the outgoing view shrinks to 90%, and the end
            // callback does the same cleanup.
            incomingContent.setX(endVector);

            this.attachView(incomingContent);
            screens.get(screenId).onShow();
            if(currentScreen!=null) {
                this.currentScreen.getContentView().animate().scaleX(0.9f).setDuration(100).start();
                this.currentScreen.getContentView().animate().scaleY(0.9f).setDuration(100).start();
            }
            incomingContent.animate().x(0).setDuration(100).setListener(new Animator.AnimatorListener(){
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    ScreenManager.this.activity.screenWindow.removeAllViews();
                    ScreenManager.this.activity.screenWindow.addView(incomingContent);
                    if(currentScreen!=null) {
                        currentScreen.getContentView().setScaleX(1.0f);
                        currentScreen.getContentView().setScaleY(1.0f);
                        currentScreen.getContentView().setX(0);
                    }
                    incomingContent.setX(0);
                    setCurrentScreen(screenId);
                    incomingContent.animate().setListener(null);

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }else if(transition == ScreenTransition.FADE){
            ((ViewGroup)this.currentScreen.getContentView().getParent()).removeAllViews();
            //In this case we're going to layer on top
            this.attachView(incomingContent);
            // The outgoing view is added after the incoming one, so it draws above it and fading
            // it to alpha 0 reveals the new screen underneath. Clearing its parent first drops any
            // layered screens and lets both views be added again.
            this.attachView(currentScreen.getContentView());
            screens.get(screenId).onShow();
            currentScreen.getContentView().animate().alpha(0.0f).setDuration(100).setListener(new Animator.AnimatorListener(){
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                        // Alpha is set back to 1 before removal so the view is opaque when it is
                        // attached again later; setCurrentScreen then releases it.
                        currentScreen.getContentView().setAlpha(1);

                        activity.screenWindow.removeView(currentScreen.getContentView());
                        activity.screenWindow.setAlpha(1);
                        setCurrentScreen(screenId);

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }

    }


    /**
     * True while an addScreen or removeScreen animation is running. showScreen sets neither flag,
     * so its animations are not reported here.
     */
    public boolean isAnimating(){
        return this.adding || this.removing;
    }



    /**
     * Forgets the current screen and the stack, pulls every registered content view out of
     * whatever parent holds it, then calls attach with the activity on each screen. Nothing is
     * released or shown here. Removal errors are ignored so that one failure does not stop the
     * loop.
     */
    public void reset() {

        currentScreen = null;
        backStack.clear();
        currentScreenId = null;
        for (BaseScreen s : screens.values()) {
            if(s.getContentView().getParent()!=null){
                try {
                    ((ViewGroup) s.getContentView().getParent()).removeView(s.getContentView());
                    DeviceUtils.log("Removed parent of " + s.toString());
                }catch(Exception e){

                }
            }
            DeviceUtils.log("Reinitialising " + s.toString());
            s.attach(activity);


        }
        DeviceUtils.log("reinited screenmanager");


    }
    /**
     * Uses no transition: the screen is attached on top at once, and adding is cleared before
     * returning.
     */
    public boolean addScreen(ScreenId screenId){

        return addScreen(screenId,ScreenTransition.NONE);
    }
    /**
     * Layers screenId over whatever is in screenWindow without touching currentScreen. Returns
     * false and does nothing while an earlier add is still animating; otherwise returns true.
     * Screens below the front are released only when a LEFT, RIGHT or FADE animation ends, not for
     * NONE.
     */
    public boolean addScreen(ScreenId screenId, ScreenTransition transition){
        if(adding){
            DeviceUtils.log("Ignoring adding " +screenId.toString()+" because im animating rn");
            return false;
        }
        adding = true;

        ViewGroup incomingContent = screens.get(screenId).getContentView();
        // A screen already in the stack keeps its place: with [HOME, FILTERS, MODAL], adding
        // FILTERS leaves that order unchanged even though its view is re-added above the others.
        if(!backStack.contains(screenId))
        {
            backStack.push(screenId);
        }




        // The view is pulled from its old parent first, because attachView's addView would fail on
        // a view that already has one. The log line only marks that this happened.
        if(incomingContent.getParent()!=null){
            ((ViewGroup)incomingContent.getParent()).removeView(incomingContent);
            DeviceUtils.log("Caught Errror");

        }
        attachView(incomingContent);
        screens.get(screenId).onShow();



        if(transition==ScreenTransition.LEFT || transition==ScreenTransition.RIGHT){


            Point pt = getDisplaySize();
            int offSet = pt.x/20;
            int endVector = pt.x;
            // On a display 1080 pixels wide, LEFT starts the view at x = -1080 and RIGHT at x =
            // 1080; either way it slides to 0 in 100 ms.
            incomingContent.setX(transition==ScreenTransition.LEFT? endVector*-1 : endVector);
            incomingContent.animate().x(0).setDuration(100).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the flag first lets the next add start. For [HOME, FILTERS] the
                    // loop below releases only HOME, since iteration runs bottom to top and skips
                    // the front entry.
                    adding = false;
                    //Release every screen below the top one
                    for(ScreenId screen : backStack){
                        if(!isTopScreen(screen)){
                            screens.get(screen).release();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }else if(transition==ScreenTransition.FADE) {
            // The view is attached fully transparent and forced visible, then fades to alpha 1 in
            // 100 ms. Its end callback clears adding and releases covered screens just as the
            // slide does.
            incomingContent.setAlpha(0);
            incomingContent.setVisibility(View.VISIBLE);

            incomingContent.animate().alpha(1.0f).setDuration(100).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {


                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    adding = false;
                    for(ScreenId screen : backStack){
                        if(!isTopScreen(screen)){
                            screens.get(screen).release();
                        }
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }else if(transition==ScreenTransition.NONE){
            // No animation runs, so the next add is allowed at once; covered screens are not
            // released on this path.
            adding = false;
        }
        return true;

    }

    /**
     * Passes onPause to every stacked screen, bottom first; registered screens outside the stack
     * are not told.
     */
    public void onConfigChanged(){


        for(ScreenId screen : backStack){
            DeviceUtils.log(screen.toString() + " has triggered config change" );
            screens.get(screen).onPause();
        }
    }

    public boolean removeScreen(ScreenId screenId){
        return removeScreen(screenId,ScreenTransition.NONE);
    }
    /**
     * Returns true even when the content is not attached; nothing changes in that case. The screen
     * is released and taken off the stack before any animation. The new top gets onShow and
     * removeBlur straight away, while the outgoing view is still animating.
     */
    public boolean removeScreen(ScreenId screenId, ScreenTransition transition){
        // Returns false and changes nothing while an earlier removal is still animating.
        if(removing){
            //Ignore while animating
            DeviceUtils.log("not gonna remove " + screenId.toString() + " because already animating");
            return false;
        }
        removing = true;

        ViewGroup content = screens.get(screenId).getContentView();
        // The flag is cleared before this early return so that later removals are not blocked.
        if(content.getParent()==null){
            //Can't remove what isn't there
            removing = false;
            return true;
        }
        screens.get(screenId).release();
        // backStack.remove drops the first matching entry wherever it sits, not only the front
        // one. With [HOME, FILTERS, MODAL], removing FILTERS gives [HOME, MODAL], and MODAL, still
        // at the front, is the screen told to show.
        backStack.remove(screenId);
        // If the stack is now empty, no screen is told to show.
        if(!backStack.isEmpty()){
            screens.get(backStack.peek()).onShow();
            screens.get(backStack.peek()).removeBlur();
        }
        if(transition == ScreenTransition.FADE) {
            content.setAlpha(1.0f);
            content.animate().alpha(0).setDuration(100).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    detachView(content);
                    removing = false;
                    // Opaque again, so a later add without a fade shows it.
                    content.setAlpha(1.0f);


                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }else if(transition == ScreenTransition.LEFT || transition == ScreenTransition.RIGHT){
            Point pt = getDisplaySize();
            int offSet = pt.x / 20;
            int endVector = pt.x;
            endVector = (transition==ScreenTransition.LEFT? endVector*-1 : endVector);
            // LEFT slides the view out to x = -width and RIGHT to x = width, for example -1080 or
            // 1080 on a 1080-pixel display, in 100 ms. The end callback detaches the view and sets
            // x back to 0, so it is not left off-screen when it is later attached without a slide.
            content.animate().x(endVector).setDuration(100).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    removing = false;
                    detachView(content);
                    content.setX(0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }else {

            // NONE, or any other value, detaches the view at once and frees the flag before
            // returning.
            detachView(content);
            removing = false;
        }
        return true;


    }
    /**
     * Asks SetupFlow.nextScreen which screen to start with, passing null, and shows it with no
     * transition and without forcing.
     */
    public void showInitialScreen(){
        this.showScreen(SetupFlow.nextScreen(this.activity, null));
    }


    /**
     * A null id gives false. Otherwise the id is compared with peek, which throws
     * EmptyStackException on an empty stack, so callers need at least one stacked screen.
     */
    public boolean isTopScreen(ScreenId screenId){
        return (screenId!=null && screenId==backStack.peek());
    }

}
