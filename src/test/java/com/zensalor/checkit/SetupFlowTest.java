/*
 * Checks SetupFlow.nextScreen against preference flags, and checks the disclaimer screen when
 * acceptance was stored earlier. Each flag written through AppDriver.prefs moves the answer one
 * step: country, disclaimer, privacy policy, help, favourites, then home. Reaching favourites
 * marks onboarding as in progress. Only leaving from FAVOURITES marks it complete.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.zensalor.checkit.flow.SetupFlow;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The order of the onboarding steps and the steps that are skipped once done.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {

    @Test
    public void stepsComeInOrderAndDoneOnesAreSkipped() throws Exception {
        // Clears stored state, so nextScreen starts with no country chosen.
        AppDriver.resetAppState();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(ScreenId.COUNTRY_SELECT, SetupFlow.nextScreen(context, null));

        AppDriver.prefs().edit().putInt("SelectedLanguage", 2).putBoolean("AcceptedDisclaimer", true).commit();
        // AcceptedDisclaimer alone does not skip the disclaimer; the step is passed only once
        // HideDisclaimer is set.
        assertEquals(ScreenId.DISCLAIMER, SetupFlow.nextScreen(context, null));
        AppDriver.prefs().edit().putBoolean("HideDisclaimer", true).commit();
        assertEquals(ScreenId.PRIVACY_POLICY, SetupFlow.nextScreen(context, null));
        AppDriver.prefs().edit().putBoolean("AcceptedPrivacyPolicy", true).putBoolean("HidePrivacyPolicy", true).commit();
        // Passing COUNTRY_SELECT as the current screen still leads to HELP, because the earlier
        // steps are all marked done.
        assertEquals(ScreenId.HELP, SetupFlow.nextScreen(context, ScreenId.COUNTRY_SELECT));
        AppDriver.prefs().edit().putBoolean("ViewedOnboardingHelp", true).commit();
        assertEquals(ScreenId.FAVOURITES, SetupFlow.nextScreen(context, null));
        // Reaching FAVOURITES sets CurrentlyInOnboarding but not CompletedOnboarding.
        assertFalse(AppDriver.prefs().getBoolean("CompletedOnboarding", false));
        assertTrue(AppDriver.prefs().getBoolean("CurrentlyInOnboarding", false));

        // A screen outside the flow leaves it without completing it; only FAVOURITES completes it.
        assertEquals(ScreenId.HOME, SetupFlow.nextScreen(context, ScreenId.SETTINGS));
        assertFalse(AppDriver.prefs().getBoolean("CompletedOnboarding", false));
        assertFalse(AppDriver.prefs().getBoolean("CurrentlyInOnboarding", true));
        assertEquals(ScreenId.HOME, SetupFlow.nextScreen(context, ScreenId.FAVOURITES));
        assertTrue(AppDriver.prefs().getBoolean("CompletedOnboarding", false));
        // Once onboarding is complete, a call with no current screen answers HOME.
        assertEquals(ScreenId.HOME, SetupFlow.nextScreen(context, null));
    }

    @Test
    public void anEarlierAcceptanceLetsTheDisclaimerContinueWithoutTheSwitch() throws Exception {
        // Stores a language and an earlier acceptance but no HideDisclaimer, so start lands on the
        // disclaimer.
        AppDriver.prefs().edit().putInt("SelectedLanguage", 2).putBoolean("AcceptedDisclaimer", true).commit();

        MainActivity activity = AppDriver.start();

        assertEquals(ScreenId.DISCLAIMER, AppDriver.top(activity));
        // With acceptance stored, the accept layout is GONE and continue is already enabled;
        // tapping it moves on to PRIVACY_POLICY.
        assertEquals(View.GONE, AppDriver.view(activity, R.id.disclaimer_accept_layout).getVisibility());
        View continueButton = AppDriver.view(activity, R.id.disclaimer_continueButton);
        assertTrue(continueButton.isEnabled());
        AppDriver.tap(continueButton);
        assertEquals(ScreenId.PRIVACY_POLICY, AppDriver.top(activity));
    }
}
