/*
 * Shows the privacy policy as a local HTML asset chosen by the selected language's country, with
 * one switch to accept it and one to hide it later. setUp binds the views, sets the localized
 * texts, wires both switches and the continue button to AppPreferences, and loads the page; onShow
 * calls it each time the screen appears. During onboarding the navigation is hidden and continue
 * leads to whatever SetupFlow.nextScreen picks after PRIVACY_POLICY; outside onboarding the
 * continue button is removed. Once the policy has been accepted, the accept row is hidden and
 * continue starts enabled.
 */
package com.zensalor.checkit.flow;

import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.model.MeasureRecord;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.screens.ScreenManager.ScreenTransition;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.Strings;
import com.zensalor.checkit.views.ButtonWithFont;
import com.zensalor.checkit.views.TextViewWithFont;

public class DisclaimerPage extends BaseScreen {

    TextViewWithFont titleText, acceptText, hideText;
    ButtonWithFont continueButton;
    Switch acceptSwitch, hideSwitch;
    View titleBar;
    WebView webView;
    LinearLayout acceptLayout;

    public DisclaimerPage(MainActivity activity, int layoutRes, int containerId, ScreenId screenId, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenId, blurImageId);
    }

    @Override
    public boolean onMenuItemSelected(int menuId) {
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public void attach(MainActivity context) {

    }

    @Override
    public void onShow() {
        super.onShow();
        setUp();
    }

    @Override
    public void onPause() {
        super.onPause();
        setUp();
    }

    @Override
    public void onResume() {
        // titleBar is assigned in bindViews, so this relies on setUp having run from onShow before
        // the screen resumes; the margins are reset to zero on each resume.
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)titleBar.getLayoutParams());
        params.setMargins(0, 0, 0, 0);
    }

    public void setUp() {
        bindViews();
        setTexts();

        // The continue button follows the accept switch: checked gives the blue style and enables
        // it, unchecked gives the gray style and disables it.
        acceptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    continueButton.setBackgroundResource(R.drawable.blue_whole_button);
                    continueButton.setTextColor(activity.getResources().getColor(R.color.colorDarkBlue));
                } else {
                    continueButton.setBackgroundResource(R.drawable.gray_whole_button);
                    continueButton.setTextColor(activity.getResources().getColor(R.color.colorLightGray));
                }
                continueButton.setEnabled(isChecked);
            }
        });

        // The hide choice is stored as soon as it changes; SetupFlow skips this screen only when
        // the policy is both accepted and hidden.
        hideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppPreferences.setHidePrivacyPolicy(activity, isChecked);
            }
        });

        // An earlier acceptance is remembered, so the accept row is dropped and continue is
        // enabled without touching the switch.
        if(AppPreferences.isPrivacyPolicyAccepted(activity)) {
            acceptLayout.setVisibility(View.GONE);
            continueButton.setBackgroundResource(R.drawable.blue_whole_button);
            continueButton.setTextColor(activity.getResources().getColor(R.color.colorDarkBlue));
            continueButton.setEnabled(true);
        }

        // The listener above is already attached, so restoring the stored state here writes the
        // same value back through it.
        hideSwitch.setChecked(AppPreferences.isPrivacyPolicyHidden(activity));

        if(AppPreferences.isCurrentlyInOnboarding(activity)) {
            // hide the navigation while onboarding
            setShowNavigation(false);
        } else {
            // Outside onboarding the page is only for reading: the navigation shows and the
            // continue button is removed.
            setShowNavigation(true);
            continueButton.setVisibility(View.GONE);
        }

        continueButton.setClickRunnable(new Runnable() {
            @Override
            public void run() {
                // Acceptance is stored before navigating, and SetupFlow.nextScreen then continues
                // from PRIVACY_POLICY: HELP unless help was viewed, then FAVOURITES unless
                // onboarding is complete, otherwise HOME.
                AppPreferences.setAcceptedPrivacyPolicy(activity, true);
                activity.getNavigator().removeScreen(ScreenId.PRIVACY_POLICY, ScreenTransition.LEFT);
                activity.getNavigator().addScreen(SetupFlow.nextScreen(activity, ScreenId.PRIVACY_POLICY), ScreenTransition.RIGHT);
            }
        });

        // get the privacy policy for the home country.
        MeasureRecord country = CheckItDatabase.getInstance(activity).findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));
        // With no country the name stays lower-case "en". Otherwise the code is
        // upper-cased, so "no" loads privacyPolicies/NO.htm.
        String countryCode = country == null ? "en" : country.getLanguageCode().toUpperCase();

        webView.loadUrl("file:///android_asset/privacyPolicies/" + countryCode + ".htm");
    }

    public void bindViews() {
        titleText = (TextViewWithFont)rootView.findViewById(R.id.disclaimer_titleText);
        webView = (WebView)rootView.findViewById(R.id.disclaimer_webview);
        acceptLayout = (LinearLayout)rootView.findViewById(R.id.disclaimer_accept_layout);
        acceptText = (TextViewWithFont)rootView.findViewById(R.id.disclaimer_accept_text);
        hideText = (TextViewWithFont)rootView.findViewById(R.id.disclaimer_hide_text);
        continueButton = (ButtonWithFont)rootView.findViewById(R.id.disclaimer_continueButton);
        acceptSwitch = (Switch)rootView.findViewById(R.id.disclaimer_accept_switch);
        hideSwitch = (Switch)rootView.findViewById(R.id.disclaimer_hide_switch);
        titleBar = rootView.findViewById(R.id.disclaimer_titleBar);

        // The layout holds both a web view and a scroll view; this screen uses the web view for
        // the HTML policy and hides the scroll view.
        rootView.findViewById(R.id.disclaimer_webview).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.disclaimer_scrollView).setVisibility(View.GONE);
    }

    public void setTexts() {
        titleText.setText(LocalizedStrings.getString(Strings.Screens.Privacy.title));
        acceptText.setText(LocalizedStrings.getString(Strings.Screens.Privacy.agreeLabel));
        hideText.setText(LocalizedStrings.getString(Strings.Screens.Privacy.dismissLabel));
    }
}
