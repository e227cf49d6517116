package com.zensalor.checkit.flow;

import android.content.Context;

import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;

public class SetupFlow {

    /**
     * Walks the onboarding steps in this order: country, disclaimer, privacy policy, help,
     * favourites, then home. A step that is already done is skipped by recursing with it as the
     * current screen, so one call can pass several steps. Every call marks onboarding as in
     * progress; only the FAVOURITES branch and the final branch clear that flag.
     */
    public static ScreenId nextScreen(Context context, ScreenId current) {
        AppPreferences.setCurrentlyInOnboarding(context, true);
        // A null screen starts the flow. Country selection is skipped once a language has been
        // chosen.
        if(current == null) {
            if(!AppPreferences.hasSelectedLanguage(context)) return ScreenId.COUNTRY_SELECT;
            return nextScreen(context, ScreenId.COUNTRY_SELECT);
        } else if (current == ScreenId.COUNTRY_SELECT) {
            // Go to disclaimer, unless it has already been accepted & hidden
            if(!AppPreferences.isDisclaimerAccepted(context) || !AppPreferences.isDisclaimerHidden(context))
                return ScreenId.DISCLAIMER;
            else
                return nextScreen(context, ScreenId.DISCLAIMER);
        } else if (current == ScreenId.DISCLAIMER) {
            // Go to privacy, unless it has already been accepted & hidden
            if(!AppPreferences.isPrivacyPolicyAccepted(context) || !AppPreferences.isPrivacyPolicyHidden(context))
                return ScreenId.PRIVACY_POLICY;
            else
                return nextScreen(context, ScreenId.PRIVACY_POLICY);
        } else if (current == ScreenId.PRIVACY_POLICY) {
            // Only able to move if user has viewed help
            if(!AppPreferences.isViewedOnboardingHelp(context))
                return ScreenId.HELP;
            else
                return nextScreen(context, ScreenId.HELP);
        } else if (current == ScreenId.HELP) {
            // if all else is done, go to choose favourites, unless it has been set
            if(!AppPreferences.hasCompletedOnboarding(context))
                return ScreenId.FAVOURITES;
            else
                return nextScreen(context, ScreenId.FAVOURITES);
        } else if (current == ScreenId.FAVOURITES) {
            // once at the end, we set this.
            AppPreferences.setCompletedOnboarding(context, true);
            AppPreferences.setCurrentlyInOnboarding(context, false);
            return ScreenId.HOME;
        } else {
            // Any screen outside the flow ends onboarding without marking it completed.
            AppPreferences.setCurrentlyInOnboarding(context, false);
            return ScreenId.HOME;
        }
    }
}
