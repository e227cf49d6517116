/*
 * Finds installed apps that act as general web browsers and picks one for a BrowserMatcher.
 * getAllBrowsers queries the handlers of a VIEW intent for an http address, keeps those whose
 * resolved filter passes isFullBrowser, and describes each one by its package info. A package that
 * also has a custom tabs service is listed twice, first with custom tabs and then without. select
 * walks that list in order and prefers a matching custom tabs entry over the first plain match.
 */
package net.openid.appauth.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserMatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A static utility class for selecting a browser.
 */
public final class BrowserSelector {

    /**
     * Querying VIEW handlers of a plain http URL finds the apps that open web links.
     */
    static final Intent BROWSER_INTENT = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://www.example.com"));

    /**
     * Queries for available browsers on the device which handle http and https links.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static List<BrowserDescriptor> getAllBrowsers(Context context) {
        // The list may be empty; the order follows the query result.
        PackageManager pm = context.getPackageManager();
        // Can hold two entries for one package, one for each useCustomTab value.
        List<BrowserDescriptor> browsers = new ArrayList<>();

        // Query all VIEW intent handlers together with their resolved filters.
        int flags = PackageManager.GET_RESOLVED_FILTER;
        // MATCH_ALL keeps the query from narrowing the result on M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PackageManager.MATCH_ALL;
        }

        List<ResolveInfo> resolvedActivityList =
                pm.queryIntentActivities(BROWSER_INTENT, flags);

        for (ResolveInfo info : resolvedActivityList) {
            // GET_RESOLVED_FILTER above is what makes info.filter available to this check.
            if (!isFullBrowser(info)) {
                continue;
            }

            try {
                // GET_SIGNATURES makes the returned PackageInfo carry the package's signatures.
                PackageInfo pi = pm.getPackageInfo(
                        info.activityInfo.packageName,
                        PackageManager.GET_SIGNATURES);

                BrowserDescriptor browser;

                // Add the browser with custom tabs support if available
                if (hasWarmupService(pm, info.activityInfo.packageName)) {
                    // The custom tabs entry goes in first, so select, walking in order, meets it
                    // before the same package's plain entry.
                    browser = new BrowserDescriptor(pi, true);
                    browsers.add(browser);
                 }

                // Add the browser without custom tabs support
                browser = new BrowserDescriptor(pi, false);
                browsers.add(browser);
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore packages we can't resolve
            }
        }

        return browsers;
    }

    /**
     * Selects the best browser based on the set of available browsers and the provided matcher.
     * A matching browser with custom tabs support is preferred; otherwise the first matching
     * browser is returned, or null if none matches.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static BrowserDescriptor select(
            Context context,
            BrowserMatcher matcher) {
        // Queries the package manager again on every call; nothing is cached between calls.
        List<BrowserDescriptor> browsers = getAllBrowsers(context);
        BrowserDescriptor firstValidBrowserFound = null;
        // For example, with entries A plain, B custom and B plain, and a matcher that accepts all
        // three, B custom is returned; if the matcher accepts only plain entries, A plain is
        // returned.
        for (BrowserDescriptor browser : browsers) {
            if (matcher.matches(browser)) {
                // Returns the first matching entry whose useCustomTab flag is set. Otherwise it returns the
                // earliest match, or null if there is none or the list is empty.
                if (browser.useCustomTab) {
                    return browser;
                }
                if (firstValidBrowserFound == null) {
                    firstValidBrowserFound = browser;
                }
            }
        }

        return firstValidBrowserFound;
    }

    /**
     * Looks in the package for a service that handles the custom tabs service action;
     * resolveService gives null when no such service exists.
     */
    private static boolean hasWarmupService(PackageManager pm, String packageName) {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
        serviceIntent.setPackage(packageName);
        if (pm.resolveService(serviceIntent, 0) != null) return true;
        return false;
    }

    /**
     * Accepts a handler only if its filter has VIEW, BROWSABLE, no authorities, and both the http
     * and https schemes; a filter with https alone, or one that names a host, is rejected.
     */
    private static boolean isFullBrowser(ResolveInfo info) {
        //Select only browsers which support the http and https scheme.
        //Ignore specalized browsers
        if (!info.filter.hasAction(Intent.ACTION_VIEW)
                || !info.filter.hasCategory(Intent.CATEGORY_BROWSABLE)
                || info.filter.schemesIterator() == null) {
            return false;
        }
        // Filters restricted to specific hosts belong to specialised apps, not general browsers.
        if (info.filter.authoritiesIterator() != null) {
            return false;
        }

        // check for http and https intent-filters
        boolean supportsHttp = false;
        boolean supportsHttps = false;

        Iterator<String> schemes = info.filter.schemesIterator();
        while (schemes.hasNext()) {
            String scheme = schemes.next();
            // The |= keeps a scheme once it has been seen, so later schemes that don't match can't
            // clear it.
            supportsHttp |= "http".equals(scheme);
            supportsHttps |= "https".equals(scheme);

            // Both schemes are required; returns as soon as both have been seen, in any order.
            if (supportsHttp && supportsHttps) {
                return true;
            }
        }

        // at least one of http or https is not supported
        return false;
    }
}
