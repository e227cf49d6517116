/*
 * Builds the settings menu and sends each menu bar to the screen it opens. On tablets the menu
 * stays in a left column and target screens slide into a right column through showScreen.
 * showScreen shares the displayedScreen and animating fields with the click listeners. On phones
 * each bar swaps this screen out for its target through the navigator and pushes a back-stack
 * entry that reverses the swap. onShow calls setupClickListeners every time, and that calls
 * bindViews first, so no listener or bar field exists until the screen has been shown once.
 */
package com.zensalor.checkit.screens.settings;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.model.ActionButton;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.screens.ScreenManager.ScreenTransition;
import com.zensalor.checkit.contacts.ContactDetailPage;
import com.zensalor.checkit.contacts.ContactWindowScreen;
import com.zensalor.checkit.flow.FavouritesScreen;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.SsoLogin;
import com.zensalor.checkit.util.Strings;
import com.zensalor.checkit.util.TokenStorage;
import com.zensalor.checkit.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

public class SettingsScreen extends BaseScreen {

    /**
     * These fields hold views of the current root layout only after bindViews has run; before that
     * they are null.
     */
    TextViewWithFont titleLabel;
    RelativeLayout userProfileBar;
    RelativeLayout favouritesBar;
    RelativeLayout changeCountryBar;
    RelativeLayout helpBar;
    RelativeLayout contactBar;
    RelativeLayout disclaimerBar;
    RelativeLayout privacyBar;
    RelativeLayout profileView;
    TextViewWithFont versionLabel;
    RelativeLayout leftColumn;
    /**
     * Looked up only on tablets and left null on phones, so showScreen may only be reached from
     * the tablet branches of the listeners.
     */
    RelativeLayout rightColumn;
    /**
     * The screen that currently fills the right column. It is set only when a slide-in animation
     * ends, so during a transition it still names the outgoing screen. It stays null until the
     * first tablet transition finishes.
     */
    BaseScreen displayedScreen;
    /**
     * True from the start of a showScreen transition until its slide-in ends. showScreen and most
     * bar listeners drop input while it is set.
     */
    boolean animating = false;
    public SettingsScreen(MainActivity activity, int layoutId, int containerId, ScreenId screenType, Integer blurImageId) {
        super(activity, layoutId, containerId, screenType, blurImageId);
    }

    /**
     * Blurs this screen and opens a yes/no modal about logging out. Yes overwrites the saved
     * token, clears the logged-in flag and shows a toast. Both buttons then pop and run the newest
     * back-stack entry rather than calling onClose directly.
     */
    private void showSignOutDialog() {
        Runnable onClose = new Runnable() {
            @Override
            public void run() {
                removeBlur();
                activity.getNavigator().removeScreen(ScreenId.MODAL, ScreenTransition.LEFT);
            }
        };
        // The blur shown here is removed by onClose, which also takes down the modal screen.
        showBlur(true);

        List<ActionButton> confirmingExitModalButtons = new ArrayList<ActionButton>();
        confirmingExitModalButtons.add(new ActionButton(
                LocalizedStrings.getString(Strings.Buttons.yes),
                new Runnable() {
                    @Override
                    public void run() {

                        // This screen chooses between login and logout from the AppPreferences
                        // flag set just below, not from the token.
                        TokenStorage.saveAccessToken(activity, "");

                        // Tell rest of the app that we're *not* logged in
                        AppPreferences.setLoggedInUser(activity, false);

                        // Show confirmation message
                        Toast.makeText(activity,
                                LocalizedStrings.getString(Strings.Toast.logoutSuccessful),
                                Toast.LENGTH_LONG)
                                .show();

                        activity.backStack.pop().run();
                    }
                }));
        confirmingExitModalButtons.add(new ActionButton(
                LocalizedStrings.getString(Strings.Buttons.no),
                new Runnable() {
                    @Override
                    public void run() {
                        activity.backStack.pop().run();
                    }
                }));

        activity.showModal(
                LocalizedStrings.getString(Strings.Dialogs.LogoutConfirmation.title),
                LocalizedStrings.getString(Strings.Dialogs.LogoutConfirmation.message),
                onClose,
                confirmingExitModalButtons);
    }


    /**
     * Runs the full setup on every show, so profile visibility, the profile bar label and the
     * version text reflect the login state at the moment of showing.
     */
    @Override
    public void onShow(){

        super.onShow();
        setupClickListeners();
        setShowNavigation(true);

    }

    /**
     * Tablet only. It resets six bars to a white background with dark gray text, then paints
     * activeBar green with white text, so one bar looks selected. contactBar is never reset and
     * never passed in. Each bar's first child must be a TextViewWithFont or the cast throws. On
     * phones the call does nothing.
     */
    public void highlightBar(RelativeLayout activeBar){
        if(DeviceUtils.isTablet(activity)){
            favouritesBar.setBackgroundColor(Color.WHITE);
            disclaimerBar.setBackgroundColor(Color.WHITE);
            changeCountryBar.setBackgroundColor(Color.WHITE);
            helpBar.setBackgroundColor(Color.WHITE);
            userProfileBar.setBackgroundColor(Color.WHITE);
            privacyBar.setBackgroundColor(Color.WHITE);

            ((TextViewWithFont)favouritesBar.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.colorDarkGray));
            ((TextViewWithFont)disclaimerBar.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.colorDarkGray));
            ((TextViewWithFont)changeCountryBar.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.colorDarkGray));
            ((TextViewWithFont)helpBar.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.colorDarkGray));
            ((TextViewWithFont)userProfileBar.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.colorDarkGray));
            ((TextViewWithFont)privacyBar.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.colorDarkGray));

            activeBar.setBackgroundColor(activity.getResources().getColor(R.color.colorSnotGreen));
            ((TextViewWithFont)activeBar.getChildAt(0)).setTextColor(Color.WHITE);
        }
    }

    /**
     * Left empty; views are looked up in bindViews during onShow instead.
     */
    @Override
    public void attach(MainActivity activity){

    }

    /**
     * Returns false for every id, so this screen consumes no menu selection.
     */
    @Override
    public boolean onMenuItemSelected(int id) {
        return false;
    }

    /**
     * Animate a different screen into this SettingsScreen's right column.
     */
    public boolean showScreen(final ScreenId screenId, boolean transitionRight) {
        // Returns false and changes nothing while a previous transition is still running; the
        // callers here ignore the result. Otherwise the target view joins rightColumn, is placed
        // off one edge, and slides to x 0 over 200 ms while the current view slides off the
        // opposite edge.
        if (animating) {
            return false;
        }

        // The screen must already be registered with the navigator under this id; a missing entry
        // gives null and the next line throws.
        final BaseScreen s = activity.getNavigator().screens.get(screenId);
        rightColumn.addView(s.getContentView());

        // set up animation
        animating = true;

        // first, move s out of view *without* animation
        int offscreenPos = transitionRight ?
            -1 * rightColumn.getWidth() :
            rightColumn.getWidth();
        // With a 600 px wide column and transitionRight false, the new view starts at x 600 and
        // the old one leaves towards x -600. With true, the new view enters from -600 and the old
        // view exits to 600. Every caller in this class passes false.
        s.getContentView().setX(offscreenPos);
        // Move out displayedScreen and bring in s.
        if (displayedScreen != null) {
            int offscreenOriginal = transitionRight ?
                rightColumn.getWidth() :
                -1 * rightColumn.getWidth();
            displayedScreen.getContentView()
                    .animate()
                    .x(offscreenOriginal)
                    .setDuration(200);
            // View.animate() returns the same animator for a view, so this start() runs the x
            // target and the 200 ms duration set just above.
            displayedScreen.getContentView()
                    .animate()
                    .start();
        }
        // Move s into view WITH animation.
        s.getContentView()
                .animate()
                .x(0f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // when the new screen finishes animating in, remove the old displayedScreen
                        // from the column.
                        if (displayedScreen != null) {
                            rightColumn.removeView(displayedScreen.getContentView());
                        }
                        // The new screen is recorded and input unblocked only here. Until then the
                        // listeners' same-screen checks compare against the outgoing screen.
                        displayedScreen = s;
                        animating = false;
                    }
                })
                .start();
        // onShow and onResume run at once, while the view is still sliding in, not when the
        // animation ends.
        s.onShow();
        s.onResume();

        return true;
    }

    @Override
    public void release() {}

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Resets the left column to 41% of the screen width: 1280 px gives 524.8, truncated to
        // 524. This runs on phones too. The cast requires leftColumn's parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)leftColumn.getLayoutParams();
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.41f);
        leftColumn.setLayoutParams(params);
        // Only tablets show a screen in the right column.
        if (displayedScreen != null) displayedScreen.onPause();
    }

    /**
     * Binds views, then replaces every bar's click listener. Most listeners open with the same
     * guards: ClickGuard must grant the click, and neither the navigator nor this screen's right
     * column may be animating. Tablet versus phone behaviour is decided at click time through
     * DeviceUtils.isTablet.
     */
    public void setupClickListeners(){
        // Must come first, because the listeners, labels and layout changes below all use the
        // fields it sets.
        bindViews();


        userProfileBar.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                   if(!ClickGuard.tryAcquire()) return;

               if(activity.getNavigator().isAnimating())
                   return;


                if(animating)
                    return;
                highlightBar(userProfileBar);
                // Login state is read at click time. The same bar starts SSO login when logged out
                // and opens the sign-out modal when logged in, while its label is set further down
                // from the state at setup.
                if (!AppPreferences.isLoggedInUser(activity)) {
                    SsoLogin.initialize(activity,"settings");
                }else{
                    showSignOutDialog();
                }
            }
        });

        // profileView is shown only for a logged-in user. This is decided once per show, not on
        // each click.
        if (!AppPreferences.isLoggedInUser(activity)) {
            profileView.setVisibility(View.GONE);
        }else {
            profileView.setVisibility(View.VISIBLE);
        }

        profileView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(!ClickGuard.tryAcquire()) return;

               if(activity.getNavigator().isAnimating())
                   return;


                if(animating)
                    return;
                // Highlights the profile bar rather than profileView. It then opens the SSO base
                // URL from resources through an ACTION_VIEW intent, handled outside this app.
                highlightBar(userProfileBar);
                String url = activity.getResources().getString(R.string.sso_base_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            }
        });

        favouritesBar.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                       if(!ClickGuard.tryAcquire()) return;

               if(activity.getNavigator().isAnimating())
                   return;


                if(animating)
                    return;

                // Ignores a click on the bar whose screen already fills the right column, so the
                // same screen is not slid in twice. displayedScreen is only set on tablets, so on
                // phones this check never returns early.
                if(displayedScreen!=null)
                    if(displayedScreen.screenType == ScreenId.FAVOURITES)
                        return;

                DeviceUtils.log("Favourites clicked");
                highlightBar(favouritesBar);

                // Unlike the other menu bars, Favourites opens on tablets without first asking
                // FavouritesScreen.isTouchBlocked.
                if(DeviceUtils.isTablet(activity))
                    showScreen(ScreenId.FAVOURITES, false);
                else {

                    // On phones this entry is the way back from Favourites. If the Favourites
                    // screen reports touches blocked, the entry goes back one below the top
                    // instead of running. For example, a stack of [A, B] left after the pop
                    // becomes [A, this, B]; an empty stack gets this entry back alone.
                    activity.backStack.push(new Runnable() {
                        @Override
                        public void run() {
                            if(((FavouritesScreen)activity.getNavigator().screens.get(ScreenId.FAVOURITES)).isTouchBlocked(null)) {
                                // put this callback back just below the top entry of the stack,
                                // so it is checked again later
                                if(activity.backStack.isEmpty()) {
                                    activity.backStack.push(this);
                                    return;
                                }
                                Runnable topEntry = activity.backStack.get(activity.backStack.size()-1);
                                activity.backStack.remove(activity.backStack.size()-1);
                                activity.backStack.push(this);
                                activity.backStack.push(topEntry);
                                return;
                            }else{
                                // The keyboard is hidden before Favourites is taken off screen.
                                activity.hideKeyboard();

// try to remove the screen but also handle the result and
// only add this screen back if the remove succeeded
                                boolean removed = activity.getNavigator().removeScreen(ScreenId.FAVOURITES, ScreenManager.ScreenTransition.RIGHT);
                                // The && skips addScreen when removal failed. If either step
                                // fails, the entry is pushed again so the next back press retries
                                // the same return.
                                boolean added   = removed && activity.getNavigator().addScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.LEFT);

                                if (!(removed && added)) {
                                    activity.backStack.push(this);
                                }

                            }

                        }
                    });
                    // The back entry is pushed before the swap. Settings leaves to the left and
                    // Favourites enters from the right; the entry above runs the mirror image.
                    activity.getNavigator().removeScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.LEFT);
                    activity.getNavigator().addScreen(ScreenId.FAVOURITES, ScreenManager.ScreenTransition.RIGHT);
                }
            }
        });

        changeCountryBar.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                       if(!ClickGuard.tryAcquire()) return;

               if(activity.getNavigator().isAnimating())
                   return;


                if(animating)
                    return;
                    DeviceUtils.log("change country clicked");
                if(displayedScreen!=null)
                    if(displayedScreen.screenType == ScreenId.COUNTRY_SELECT)
                        return;
                if(DeviceUtils.isTablet(activity)) {
                    // On tablets the FavouritesScreen, which must be registered under FAVOURITES
                    // and be of that type for the cast, can veto the click. It is given the
                    // clicked bar, and the click is dropped when it answers true.
                    if(((FavouritesScreen)activity.getNavigator().screens.get(ScreenId.FAVOURITES)).isTouchBlocked(changeCountryBar)) {
                        return;
                    }
                }
                highlightBar(changeCountryBar);

                if(DeviceUtils.isTablet(activity))
                    showScreen(ScreenId.COUNTRY_SELECT, false);
                else {
                    // Same return-and-retry entry as Favourites but without the touch-blocked
                    // check: COUNTRY_SELECT leaves to the right, SETTINGS comes back from the
                    // left, and a failed step puts the entry back.
                    activity.backStack.push(new Runnable() {
                        @Override
                        public void run() {
                            boolean removed = activity.getNavigator().removeScreen(ScreenId.COUNTRY_SELECT, ScreenManager.ScreenTransition.RIGHT);
                            boolean added   = removed && activity.getNavigator().addScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.LEFT);

                            if (!(removed && added)) {
                                activity.backStack.push(this);
                            }

                        }
                    });
                    // Forward swap on phones, mirroring the back entry just pushed.
                    activity.getNavigator().removeScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.LEFT);
                    activity.getNavigator().addScreen(ScreenId.COUNTRY_SELECT, ScreenManager.ScreenTransition.RIGHT);
                }
            }
        });

        helpBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                       if(!ClickGuard.tryAcquire()) return;

               if(activity.getNavigator().isAnimating())
                   return;


                        if(animating)
                    return;
                    DeviceUtils.log("halp clicked");
                if(displayedScreen!=null)
                    if(displayedScreen.screenType == ScreenId.HELP_LIST)
                        return;
                // The same touch-blocked veto as the country bar, with helpBar passed in.
                if(DeviceUtils.isTablet(activity)) {
                    if(((FavouritesScreen)activity.getNavigator().screens.get(ScreenId.FAVOURITES)).isTouchBlocked(helpBar)) {
                        return;
                    }
                }
                highlightBar(helpBar);

                if(DeviceUtils.isTablet(activity))
                    showScreen(ScreenId.HELP_LIST,false);
                else {
                    // HELP_LIST leaves to the right and SETTINGS returns from the left. If removal
                    // or re-adding fails, the entry stays on the stack for another try.
                    activity.backStack.push(new Runnable() {
                        @Override
                        public void run() {
                            boolean removed = activity.getNavigator().removeScreen(ScreenId.HELP_LIST, ScreenManager.ScreenTransition.RIGHT);
                            boolean added   = removed && activity.getNavigator().addScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.LEFT);

                            if (!(removed && added)) {
                                activity.backStack.push(this);
                            }
                        }
                    });

                    activity.getNavigator().removeScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.LEFT);
                    activity.getNavigator().addScreen(ScreenId.HELP_LIST, ScreenManager.ScreenTransition.RIGHT);
                }
            }
        });

        disclaimerBar.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                       if(!ClickGuard.tryAcquire()) return;

               if(activity.getNavigator().isAnimating())
                   return;


                        if(animating)
                    return;
                    DeviceUtils.log("disclaimer clicked");
                if(displayedScreen!=null)
                    if(displayedScreen.screenType == ScreenId.DISCLAIMER)
                        return;

                // The same touch-blocked veto as the other tablet bars, with disclaimerBar passed
                // in.
                if(DeviceUtils.isTablet(activity)) {
                    if(((FavouritesScreen)activity.getNavigator().screens.get(ScreenId.FAVOURITES)).isTouchBlocked(disclaimerBar)) {
                        return;
                    }
                }
                highlightBar(disclaimerBar);

                if(DeviceUtils.isTablet(activity))
                    showScreen(ScreenId.DISCLAIMER,false);
                else {
                    // DISCLAIMER leaves to the right and SETTINGS returns from the left. A failed
                    // step re-pushes this entry.
                    activity.backStack.push(new Runnable() {
                        @Override
                        public void run() {
                            boolean removed = activity.getNavigator().removeScreen(ScreenId.DISCLAIMER, ScreenManager.ScreenTransition.RIGHT);
                            boolean added   = removed && activity.getNavigator().addScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.LEFT);

                            if (!(removed && added)) {
                                activity.backStack.push(this);
                            }
                        }
                    });

                    activity.getNavigator().removeScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.LEFT);
                    activity.getNavigator().addScreen(ScreenId.DISCLAIMER, ScreenManager.ScreenTransition.RIGHT);
                }
            }
        });
        privacyBar.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
               if(!ClickGuard.tryAcquire()) return;

               if(activity.getNavigator().isAnimating())
                   return;


                if(animating)
                    return;
                    DeviceUtils.log("Privacy Policy Clicked");
                if(displayedScreen!=null)
                    if(displayedScreen.screenType == ScreenId.PRIVACY_POLICY)
                        return;

                // The same touch-blocked veto as the other tablet bars, with privacyBar passed in.
                if(DeviceUtils.isTablet(activity)) {
                    if(((FavouritesScreen)activity.getNavigator().screens.get(ScreenId.FAVOURITES)).isTouchBlocked(privacyBar)) {
                        return;
                    }
                }

                highlightBar(privacyBar);

                if(DeviceUtils.isTablet(activity))
                    showScreen(ScreenId.PRIVACY_POLICY, false);
                else {
                    // PRIVACY_POLICY leaves to the right and SETTINGS returns from the left. A
                    // failed step re-pushes this entry.
                    activity.backStack.push(new Runnable() {
                        @Override
                        public void run() {
                            boolean removed = activity.getNavigator().removeScreen(ScreenId.PRIVACY_POLICY, ScreenManager.ScreenTransition.RIGHT);
                            boolean added   = removed && activity.getNavigator().addScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.LEFT);

                            if (!(removed && added)) {
                                activity.backStack.push(this);
                            }
                        }
                    });

                    activity.getNavigator().removeScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.LEFT);
                    activity.getNavigator().addScreen(ScreenId.PRIVACY_POLICY, ScreenManager.ScreenTransition.RIGHT);
                }
            }
        });
        contactBar.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
               // Only ClickGuard and the navigator gate this bar. It skips the right-column
               // animating flag, the displayed-screen check and highlighting, because the contact
               // window is a separate screen rather than right-column content.
               if(!ClickGuard.tryAcquire()) return;

               if(activity.getNavigator().isAnimating())
                   return;

                    DeviceUtils.log("Contact Clicked");
                // On tablets this screen is blurred and the contact window is laid over it. On
                // phones Settings is removed first, so the window replaces it.
                if(DeviceUtils.isTablet(activity)){
                    blur();
                    }
                if(!DeviceUtils.isTablet(activity))
                    activity.getNavigator().removeScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.LEFT);
                activity.getNavigator().addScreen(ScreenId.CONTACT_WINDOW, ScreenManager.ScreenTransition.RIGHT);

                // The back entry is pushed before the contact window is told to show
                // CONTACT_DETAILS with its more button and loadContact(null).
                activity.backStack.push(new Runnable() {
                    @Override
                    public void run() {
                     // Any exception from removeBlur is ignored so the window still closes. On
                     // phones no blur was applied.
                     try{   removeBlur();
                     }catch(Exception exception){}
                        activity.getNavigator().removeScreen(ScreenId.CONTACT_WINDOW, ScreenManager.ScreenTransition.RIGHT);
                        // Settings is re-added only on phones, matching the removal at click time;
                        // on tablets it never left.
                        if(!DeviceUtils.isTablet(activity))
                            activity.getNavigator().addScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.LEFT);
                    }
                });

                ((ContactWindowScreen)activity.getNavigator().screens.get(ScreenId.CONTACT_WINDOW))
                        .showScreen(ScreenId.CONTACT_DETAILS);
                ((ContactDetailPage)activity.getNavigator().screens.get(ScreenId.CONTACT_DETAILS))
                .showMoreButton();
                ((ContactDetailPage)activity.getNavigator().screens.get(ScreenId.CONTACT_DETAILS))
                .loadContact(null);
            }
        });
        // The version text is versionName plus versionCode in parentheses: 2.3 and 45 give "2.3
        // (45)". That text replaces each %@ in the localized format. If the package lookup fails,
        // the trace is printed and the label keeps its previous text.
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName + " (" + pInfo.versionCode + ")";
            versionLabel.setText(LocalizedStrings.getString(Strings.Screens.Settings.versionFormat).replace("%@", version));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The profile bar label follows the login state at setup time; its first child must be a
        // TextViewWithFont.
        if(AppPreferences.isLoggedInUser(activity)){
            ((TextViewWithFont) userProfileBar.getChildAt(0)).setText(LocalizedStrings.getString(Strings.Screens.Settings.logout));
        }else{
        ((TextViewWithFont) userProfileBar.getChildAt(0)).setText(LocalizedStrings.getString(Strings.Screens.Settings.loginRegister));}

        if(DeviceUtils.isTablet(activity)){

            // A Handler built with no arguments uses the calling thread's looper, so the delayed
            // click runs on the thread that ran onShow.
            Handler handler = new Handler();
            // Opens Favourites on tablets 200 ms after setup with a synthetic click on its bar.
            // ClickGuard is released first so tryAcquire inside the listener can succeed even if a
            // real click just took the guard. If Favourites is already displayed, the listener
            // returns early and nothing moves.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ClickGuard.release();
                    favouritesBar.performClick();
                }
            },200);
            // Same 41% left-column width that onPause applies, set here only on tablets.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)leftColumn.getLayoutParams();
            params.width = (int) (DeviceUtils.getScreenWidth() * 0.41f);
            leftColumn.setLayoutParams(params);
        }
    }

    /**
     * Re-reads every view from rootView, so it needs the inflated layout. Each cast requires that
     * view to have the named type, and a missing id leaves its field null.
     */
    public void bindViews(){
        leftColumn = rootView.findViewById(R.id.settings_leftColumn);
        userProfileBar = (RelativeLayout) rootView.findViewById(R.id.settings_userProfile_bar);
        favouritesBar = (RelativeLayout) rootView.findViewById(R.id.settings_favourites_bar);
        changeCountryBar = (RelativeLayout) rootView.findViewById(R.id.settings_changeCountry_bar);
        contactBar = (RelativeLayout) rootView.findViewById(R.id.settings_contact_bar);
        helpBar = (RelativeLayout) rootView.findViewById(R.id.settings_help_bar);
        disclaimerBar = (RelativeLayout) rootView.findViewById(R.id.settings_disclaimer_bar);
        privacyBar = (RelativeLayout) rootView.findViewById(R.id.settings_privacy_bar);
        versionLabel = (TextViewWithFont) rootView.findViewById(R.id.settings_versionLabel);
        titleLabel =  (TextViewWithFont)rootView.findViewById(R.id.settings_titleText);
        profileView = (RelativeLayout)rootView.findViewById(R.id.settings_profile);
        // rightColumn is looked up only on tablets, matching the tablet-only paths that use it.
        if(DeviceUtils.isTablet(activity)) {
            rightColumn = rootView.findViewById(R.id.settings_rightColumn);
        }
    }

}
