/*
 * Persists user settings in two private SharedPreferences files. "CheckIT_UserData" holds flags,
 * the selected language and the database version; "CheckIT_FavouriteData" holds one boolean per
 * favourite id. Each getter reads with a fixed default, and each setter writes with commit, which
 * blocks until the value is written. Both SharedPreferences objects are fetched lazily from the
 * first Context passed and cached statically for the process.
 */
package com.zensalor.checkit.data;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences extends DatabaseLoader {

    private static SharedPreferences favouritePrefs;
    private static SharedPreferences userPrefs;

    public static void saveDatabaseVersion(Context context, int version) {
        getUserPrefs(context).edit().putInt("CurrentDatabaseVersion", version).commit();
    }

    /**
     * The key is the decimal id, so id 42 is stored under "42". Ids never set read as not
     * favourite.
     */
    public static void setFavourite(Context context, int id, boolean isFavourite) {
        getFavouritePrefs(context).edit().putBoolean("" + id, isFavourite).commit();
    }

    public static boolean hasCompletedOnboarding(Context context) {
        return getUserPrefs(context).getBoolean("CompletedOnboarding", false);
    }

    public static int getDatabaseVersion(Context context) {
        // -1 means no version has been saved yet.
        return getUserPrefs(context).getInt("CurrentDatabaseVersion", -1);
    }

    /**
     * The language is applied through the database's country-code lookup before it is stored. If
     * that lookup or applyLanguage throws, the stored value stays unchanged.
     */
    public static void setSelectedLanguage(Context context, int lang) {

        CheckItDatabase.getInstance(context).findCountryCode(context, lang).applyLanguage();

        getUserPrefs(context).edit().putInt("SelectedLanguage", lang).commit();
    }

    public static void setHideDisclaimer(Context context, boolean hideDisclaimer) {
        getUserPrefs(context).edit().putBoolean("HideDisclaimer", hideDisclaimer).commit();
    }

    public static void setHidePrivacyPolicy(Context context, boolean hidePrivacyPolicy) {
        getUserPrefs(context).edit().putBoolean("HidePrivacyPolicy", hidePrivacyPolicy).commit();
    }

    public static boolean hasSelectedLanguage(Context context) {
        // -1 is the same unset default that getSelectedLanguage returns.
        return AppPreferences.getUserPrefs(context).getInt("SelectedLanguage", -1) != -1;
    }

    public static boolean isFavourite(Context context, int id) {
        return getFavouritePrefs(context).getBoolean("" + id, false);
    }

    public static void setCompletedOnboarding(Context context, boolean completedOnboarding) {
        getUserPrefs(context).edit().putBoolean("CompletedOnboarding", completedOnboarding).commit();
    }

    public static boolean isDisclaimerHidden(Context context) {
        return getUserPrefs(context).getBoolean("HideDisclaimer", false);
    }

    public static void setAcceptedDisclaimer(Context context, boolean acceptedDisclaimer) {
        getUserPrefs(context).edit().putBoolean("AcceptedDisclaimer", acceptedDisclaimer).commit();
    }

    public static boolean isPrivacyPolicyHidden(Context context) {
        return getUserPrefs(context).getBoolean("HidePrivacyPolicy", false);
    }

    public static int getSelectedLanguage(Context context) {
        return getUserPrefs(context).getInt("SelectedLanguage", -1);
    }

    public static void setAcceptedPrivacyPolicy(Context context, boolean acceptedPrivacyPolicy) {
        getUserPrefs(context).edit().putBoolean("AcceptedPrivacyPolicy", acceptedPrivacyPolicy).commit();
    }

    public static void setCurrentlyInOnboarding(Context context, boolean currentlyInOnboarding) {
        getUserPrefs(context).edit().putBoolean("CurrentlyInOnboarding", currentlyInOnboarding).commit();
    }

    public static boolean isDisclaimerAccepted(Context context) {
        return getUserPrefs(context).getBoolean("AcceptedDisclaimer", false);
    }

    public static void setViewedOnboardingHelp(Context context, boolean viewedOnboardingHelp) {
        getUserPrefs(context).edit().putBoolean("ViewedOnboardingHelp", viewedOnboardingHelp).commit();
    }

    public static boolean isPrivacyPolicyAccepted(Context context) {
        return getUserPrefs(context).getBoolean("AcceptedPrivacyPolicy", false);
    }

    public static void setLoggedInUser(Context context, boolean loggedInUser) {
        getUserPrefs(context).edit().putBoolean("IsLoggedInUser", loggedInUser).commit();
    }

    public static boolean isCurrentlyInOnboarding(Context context) {
        // Unlike the other flags this defaults to true, so a user with no stored value counts as
        // still in onboarding.
        return getUserPrefs(context).getBoolean("CurrentlyInOnboarding", true);
    }

    public static boolean isViewedOnboardingHelp(Context context) {
        return getUserPrefs(context).getBoolean("ViewedOnboardingHelp", false);
    }

    public static boolean isLoggedInUser(Context context) {
        return getUserPrefs(context).getBoolean("IsLoggedInUser", false);
    }


    /**
     * getSharedPreferences runs only on the first call; later contexts are ignored.
     */
    private static SharedPreferences getUserPrefs(Context context) {
        if (userPrefs == null) {
            userPrefs = context.getSharedPreferences("CheckIT_UserData", Context.MODE_PRIVATE);
        }
        return userPrefs;
    }

    private static SharedPreferences getFavouritePrefs(Context context) {
        if (favouritePrefs == null) {
            favouritePrefs = context.getSharedPreferences("CheckIT_FavouriteData", Context.MODE_PRIVATE);
        }
        return favouritePrefs;
    }
}
