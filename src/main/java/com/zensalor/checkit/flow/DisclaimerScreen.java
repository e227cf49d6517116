/*
 * Shows the disclaimer text with two switches: an accept switch that enables the continue button
 * and a hide switch that saves its preference as soon as it changes. setUp runs on show and again
 * on pause, rebinding views and listeners and restoring their state from AppPreferences. Once the
 * disclaimer has been accepted, the accept row is hidden and continue stays enabled. Continue
 * records acceptance and hands off to the next SetupFlow screen, but it is visible only during
 * onboarding.
 */
package com.zensalor.checkit.flow;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.views.ButtonWithFont;
import com.zensalor.checkit.views.TextViewWithFont;

public class DisclaimerScreen extends BaseScreen {



    @Override
    public int getMenuResId(){
        return 0;
    }

    public DisclaimerScreen(MainActivity activity, int layoutRes, int containerId, ScreenManager.ScreenId screenId, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenId, blurImageId);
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
    public void release() {

    }

    ButtonWithFont continueButton;

    LinearLayout acceptLayout;
    Switch acceptSwitch;
    TextViewWithFont acceptText;

    Switch hideSwitch;
    TextViewWithFont hideText;
    View titleBar;

    @Override
    public boolean onMenuItemSelected(int id){
        return false;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Rebinds views and re-attaches listeners on pause as well as on show.
        setUp();
    }

    @Override
    public void onResume(){
        // Zeroes the margins on the title bar's existing layout params object without assigning it
        // back to the view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleBar.getLayoutParams();
        params.setMargins(0,0,0,0);
    }

    public void setUp(){

        bindViews();

        // Toggles continue between the enabled blue style and the disabled gray style.
        acceptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    continueButton.setBackgroundResource(R.drawable.blue_whole_button);
                    continueButton.setTextColor(activity.getResources().getColor(R.color.colorDarkBlue));
                    continueButton.setEnabled(true);
                }
                else{
                    continueButton.setBackgroundResource(R.drawable.gray_whole_button);
                    continueButton.setTextColor(activity.getResources().getColor(R.color.colorLightGray));
                    continueButton.setEnabled(false);
                }
            }
        });

        hideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                AppPreferences.setHideDisclaimer(activity, isChecked);
            }
        });

        // A stored acceptance removes the switch row and enables continue directly, because the
        // accept listener can no longer fire once its row is gone.
        if(AppPreferences.isDisclaimerAccepted(activity)){
            acceptLayout.setVisibility(View.GONE);

            continueButton.setBackgroundResource(R.drawable.blue_whole_button);
            continueButton.setTextColor(activity.getResources().getColor(R.color.colorDarkBlue));
            continueButton.setEnabled(true);
        }

        if(AppPreferences.isCurrentlyInOnboarding(activity)) {
            setShowNavigation(false);
        }
        else{
            setShowNavigation(true);
            continueButton.setVisibility(View.GONE);
        }

        // Runs after the hide listener is attached, so a change in switch state writes the stored
        // value back unchanged.
        hideSwitch.setChecked(AppPreferences.isDisclaimerHidden(activity));
        continueButton.setClickRunnable(new Runnable() {
            @Override
            public void run() {
                // Acceptance is saved before navigating, so later setUp calls hide the accept row
                // and keep continue enabled.
                AppPreferences.setAcceptedDisclaimer(activity, true);
                activity.getNavigator().removeScreen(ScreenManager.ScreenId.DISCLAIMER, ScreenManager.ScreenTransition.LEFT);
                activity.getNavigator().addScreen(SetupFlow.nextScreen(activity, ScreenManager.ScreenId.DISCLAIMER), ScreenManager.ScreenTransition.RIGHT);
            }
        });

    }



    /**
     * All views come from rootView. The scroll-view copy of the disclaimer is shown and the web
     * view copy is hidden.
     */
    public void bindViews(){

        continueButton = (ButtonWithFont)rootView.findViewById(R.id.disclaimer_continueButton);

        acceptLayout = (LinearLayout)rootView.findViewById(R.id.disclaimer_accept_layout);
        acceptSwitch = (Switch)rootView.findViewById(R.id.disclaimer_accept_switch);
        acceptText = (TextViewWithFont)rootView.findViewById(R.id.disclaimer_accept_text);

        hideSwitch = (Switch)rootView.findViewById(R.id.disclaimer_hide_switch);
        hideText = (TextViewWithFont)rootView.findViewById(R.id.disclaimer_hide_text);

        titleBar = rootView.findViewById(R.id.disclaimer_titleBar);

        rootView.findViewById(R.id.disclaimer_webview).setVisibility(View.GONE);
        rootView.findViewById(R.id.disclaimer_scrollView).setVisibility(View.VISIBLE);
    }


}
