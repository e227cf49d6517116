/*
 * Runs the app under Robolectric to check the about link, the contact window with its region
 * lists, and their failures without a network. Each test starts a new app through AppDriver and
 * reaches the contact window from the settings menu; the contact data comes from the service that
 * AppDriver.splash starts. Robolectric's activity checking is turned on where a tap should start
 * nothing, so an unresolved intent fails as on a device. Phone, browser and mail apps are
 * installed before the taps that should open them.
 */
package com.zensalor.checkit;

import static com.zensalor.checkit.ProductsTest.NO_INTERNET;
import static com.zensalor.checkit.ProductsTest.modal;
import static com.zensalor.checkit.ProductsTest.tapText;
import static com.zensalor.checkit.ProductsTest.text;
import static com.zensalor.checkit.ProductsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zensalor.checkit.screens.ScreenManager.ScreenId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

/**
 * The about button and the contact window, against the service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Opens settings through its menu item and taps the contact bar without waiting for the
     * contact to load, so callers wait on the title or a modal themselves.
     */
    static MainActivity openContacts(int countryId) throws Exception {
        MainActivity activity = AppDriver.startOnboarded(countryId);
        // clickMenuItem sends the item to the activity's handler without opening the menu.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_home_settings);
        AppDriver.idle(500);
        AppDriver.tap(AppDriver.view(activity, R.id.settings_contact_bar));
        return activity;
    }

    /**
     * Waits in real time because the start can come after the tap's idle; getNextStartedActivity
     * also removes the intent, so a later call sees only newer ones.
     */
    static Intent tapForIntent(MainActivity activity, int id) throws Exception {
        AppDriver.tap(AppDriver.view(activity, id));
        AppDriver.waitUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * With checking on, starting an activity that nothing resolves throws, as on a device.
     */
    private static void checkActivities(boolean check) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(check);
    }

    @Test
    public void aboutOpensTheContactWebSiteInABrowser() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(1);

        // No browser is installed here, yet the intent is still recorded, because activity
        // checking is off unless turned on.
        Intent browser = tapForIntent(activity, R.id.homeScreen_aboutYara);

        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.checkit.example/about", browser.getDataString());
    }

    @Test
    public void contactWindowShowsThePrimaryContactAndWalksTheRegions() throws Exception {
        MainActivity activity = openContacts(1);
        View details = activity.getNavigator().screens.get(ScreenId.CONTACT_DETAILS).getContentView();
        // The contact loads after the window opens, hence the wait; the expected list is every
        // shown text in layout order, ending with the button label.
        AppDriver.waitUntil(() -> text(activity, R.id.contactDetail_contactTitle).equals("Head Office"));
        assertEquals(Arrays.asList("Head Office", "1 Harbour Road, Port Town", "+441632960000",
                "http://www.checkit.example/contact", "office@checkit.example", "More contacts"), AppDriver.texts(details));

        // Without a phone app, as on a tablet, the phone row opens nothing and the app stays up.
        checkActivities(true);
        AppDriver.tap(AppDriver.view(activity, R.id.contactDetail_phoneLayout));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // The host's chooser for mail is not there to check.
        checkActivities(false);
        // The dialer is registered for the same dial intent the phone row sends, number included.
        AppDriver.installApp(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+441632960000")), "org.example.phone", "Dialer");
        assertEquals("tel:+441632960000", tapForIntent(activity, R.id.contactDetail_phoneLayout).getDataString());
        AppDriver.installBrowser();
        assertEquals("http://www.checkit.example/contact", tapForIntent(activity, R.id.contactDetail_websiteLayout).getDataString());
        ProductsTest.installMailApp();
        // The mail tap starts a chooser, so the mail intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = tapForIntent(activity, R.id.contactDetail_emailLayout).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("office@checkit.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        AppDriver.tap(AppDriver.view(activity, R.id.contactDetail_moreContactsButton));
        // Waits until the list holds three entries, then checks their order.
        AppDriver.waitUntil(() -> texts(activity, R.id.contactListPage_listview).size() == 3);
        assertEquals(Arrays.asList("North", "South", "West"), texts(activity, R.id.contactListPage_listview));
        // Opening a region replaces the list with its contacts and sets the window title to the
        // region's name.
        tapText(activity, "West");
        AppDriver.waitUntil(() -> texts(activity, R.id.contactListPage_listview).contains("Anna Berg"));
        assertEquals(Arrays.asList("Ben Carter", "Anna Berg"), texts(activity, R.id.contactListPage_listview));
        assertEquals("West", text(activity, R.id.contactWindow_titleText));
        // Details come back in the same CONTACT_DETAILS view read earlier, now filled with this
        // contact; he has no website, so no website text is expected.
        tapText(activity, "Ben Carter");
        AppDriver.idle(500);
        assertEquals(Arrays.asList("Ben Carter", "9 Barn Road, Westford", "+441632960102", "ben.carter@checkit.example"),
                AppDriver.texts(details));

        // Back from the details returns to this region's contact list, not to the list of regions.
        AppDriver.back(activity);
        assertEquals(Arrays.asList("Ben Carter", "Anna Berg"), texts(activity, R.id.contactListPage_listview));
        // Her website has no scheme, so no app opens it: the tap opens nothing and the app stays up.
        tapText(activity, "Anna Berg");
        AppDriver.idle(500);
        // The website is shown exactly as stored, with no scheme added.
        assertEquals("www.checkit.example/west", text(activity, R.id.contactDetail_websiteText));
        checkActivities(true);
        AppDriver.tap(AppDriver.view(activity, R.id.contactDetail_websiteLayout));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // Three backs unwind the details, the region's contacts and the region list in that order,
        // ending on the primary contact with its more-contacts button still shown.
        AppDriver.back(activity);
        AppDriver.back(activity);
        assertEquals(Arrays.asList("North", "South", "West"), texts(activity, R.id.contactListPage_listview));
        AppDriver.back(activity);
        assertEquals("Head Office", text(activity, R.id.contactDetail_contactTitle));
        assertEquals(View.VISIBLE, AppDriver.view(activity, R.id.contactDetail_moreContactsButton).getVisibility());
        // One more back leaves the contact window for settings.
        assertEquals(ScreenId.SETTINGS, AppDriver.back(activity));
    }

    @Test
    public void noContactsShowNoResultsAndEachCallFailsWithoutNetworkInAModal() throws Exception {
        // The AR language has no contacts.
        MainActivity arabic = openContacts(82);
        // Waits for the no-results view rather than a title, since country 82 returns no contact.
        AppDriver.waitUntil(() -> AppDriver.view(arabic, R.id.contactDetail_noResultsView).getVisibility() == View.VISIBLE);

        MainActivity regions = openContacts(1);
        AppDriver.waitUntil(() -> text(regions, R.id.contactDetail_contactTitle).equals("Head Office"));
        // The app goes offline only after the primary contact has loaded, so the failure belongs
        // to the regions request.
        ProductsTest.offline(regions);
        AppDriver.tap(AppDriver.view(regions, R.id.contactDetail_moreContactsButton));
        // The modal shows its title, then the shared no-internet message.
        assertEquals(Arrays.asList("Could not load the regions", NO_INTERNET), modal(regions));

        // The offline setting from above still holds for this new start, so the primary contact
        // itself fails to load.
        MainActivity primary = openContacts(1);
        assertEquals(Arrays.asList("Could not load contact", NO_INTERNET), modal(primary));

        MainActivity about = AppDriver.startOnboarded(1);
        // The about link fails offline too, with its own title and message instead of the
        // no-internet text.
        AppDriver.tap(AppDriver.view(about, R.id.homeScreen_aboutYara));
        assertEquals(Arrays.asList("Could not open", "The company website could not be opened. Please try again later."), modal(about));
    }
}
