/*
 * Runs the product screens end to end and holds view helpers that SafetySheetTest reuses. find and
 * clickable walk the view tree depth first, and tapText combines them to tap the nearest tappable
 * view around a visible text. openCatalogue, openProduct and openDeficiency navigate from home and
 * wait for content that arrives after a fetch. offline drops the active network so the next fetch
 * fails with NO_INTERNET, and modal waits for that message.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zensalor.checkit.screens.ScreenManager.ScreenId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

/**
 * Recommended products, the product catalogue and product details, against the service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /**
     * The modal text expected whenever a fetch runs with no active network.
     */
    static final String NO_INTERNET = "No internet connection. Check your connection and try again.";

    /**
     * Returns the first visible TextView, in depth-first order, whose text equals the argument, or
     * null. A view that is not VISIBLE cuts off its whole subtree, so text inside a GONE or
     * INVISIBLE container never matches.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        // The loop condition tests for ViewGroup on every pass, so a plain view skips the loop and
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns the view itself if it has a click listener, otherwise the first such descendant in
     * depth-first order, or null. Unlike find, it ignores visibility.
     */
    static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Taps the row or tile that shows the text (the nearest view around it that takes taps).
     */
    static void tapText(MainActivity activity, String text) {
        // Fails with an AssertionError naming the text when no visible view shows it.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no text " + text);
        while (clickable(view) == null) view = (View) view.getParent();
        AppDriver.tap(clickable(view));
    }

    static List<String> texts(MainActivity activity, int id) {
        return AppDriver.texts(AppDriver.view(activity, id));
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) AppDriver.view(activity, id)).getText().toString();
    }

    static void offline(MainActivity activity) {
        // Clearing the active network info makes connectivity checks on this activity's manager
        // report no network.
        Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Waits for the modal and returns its title and text.
     */
    static List<String> modal(MainActivity activity) throws Exception {
        // The text check keeps the wait going until the message is filled in, not just until the
        // MODAL screen is pushed. Title and text are then returned as a two-item list.
        AppDriver.waitUntil(() -> AppDriver.top(activity) == ScreenId.MODAL
                && text(activity, R.id.modal_text).length() > 0);
        return Arrays.asList(text(activity, R.id.modal_title), text(activity, R.id.modal_text));
    }

    static ViewPager openCatalogue(MainActivity activity) {
        // The pager is returned right away, before its pages have loaded, so callers wait on its
        // contents.
        AppDriver.tap(AppDriver.view(activity, R.id.homeScreen_yaraProducts));
        return AppDriver.view(activity, R.id.powerBrands_viewPager);
    }

    /**
     * Opens a product of the first brand page of the catalogue and waits for its details.
     */
    static View openProduct(MainActivity activity, String name) throws Exception {
        ViewPager pager = openCatalogue(activity);
        // Waits until the name is found in the pager, because brand pages fill only after the
        // fetch. Only visible views count.
        AppDriver.waitUntil(() -> find(pager, name) != null);
        tapText(activity, name);
        // Waits for the detail screen to show the name. It then returns that screen's content view
        // from the navigator's map, so callers can later check whether it is still attached.
        AppDriver.waitUntil(() -> text(activity, R.id.productDetail_productName).equals(name));
        return activity.getNavigator().screens.get(ScreenId.PRODUCT_DETAIL).getContentView();
    }

    static void openDeficiency(MainActivity activity, String crop, String deficiency) throws Exception {
        // Goes home, crop, deficiency, product info. The idles let each list screen settle before
        // the next text is looked for.
        AppDriver.tap(AppDriver.view(activity, R.id.homeScreen_cropsAndDeficiencies));
        tapText(activity, crop);
        AppDriver.idle(500);
        tapText(activity, deficiency);
        AppDriver.idle(500);
        AppDriver.tap(AppDriver.view(activity, R.id.deficiencyDetail_productInfo));
    }

    @Test
    public void recommendedProductsAreSplitIntoBestAndOtherAndOpenWithTheirAdvice() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(1);
        openDeficiency(activity, "Wheat", "Nitrogen");
        // The others list filling is taken as the sign that the answer has arrived; the optimal
        // list is read only after that.
        AppDriver.waitUntil(() -> texts(activity, R.id.recommendedProducts_othersList).size() > 0);

        // The answer is split into an optimal list and an others list, and the order inside each
        // is asserted exactly.
        assertEquals(Arrays.asList("Granular NPK 12-11-18", "GreenLeaf Magnesium"), texts(activity, R.id.recommendedProducts_optimalList));
        assertEquals(Arrays.asList("Cereal NPK 20-10-10", "GreenLeaf Zinc"), texts(activity, R.id.recommendedProducts_othersList));

        tapText(activity, "GreenLeaf Magnesium");
        // Opening a recommended product waits for its description. The nutrient layout then reads
        // as symbol and percentage pairs.
        AppDriver.waitUntil(() -> text(activity, R.id.productDetail_description).equals("A liquid magnesium foliar feed."));
        assertEquals("Wheat: 2 l/ha at tillering.", text(activity, R.id.productDetail_applicationText));
        assertEquals(Arrays.asList("Mg", "9%", "N", "4%"), texts(activity, R.id.productDetail_nutrientLayout));

        // Back returns to RECOMMENDED_PRODUCTS, not to the deficiency detail.
        assertEquals(ScreenId.RECOMMENDED_PRODUCTS, AppDriver.back(activity));
    }

    @Test
    public void recommendedProductsShowNoResultsForAnEmptyAnswerAndFailWithoutNetwork() throws Exception {
        // No product of the US range holds zinc.
        MainActivity us = AppDriver.startOnboarded(2);
        openDeficiency(us, "Corn", "Zinc");
        // An empty answer shows the no-results view, and the sum shows that both lists are empty.
        AppDriver.waitUntil(() -> AppDriver.view(us, R.id.recommendedProducts_noResultsView).getVisibility() == View.VISIBLE);
        assertEquals(0, texts(us, R.id.recommendedProducts_optimalList).size() + texts(us, R.id.recommendedProducts_othersList).size());

        MainActivity activity = AppDriver.startOnboarded(1);
        // Going offline after start but before navigating makes the product fetch fail. The modal
        // then pairs the products title with NO_INTERNET.
        offline(activity);
        openDeficiency(activity, "Wheat", "Nitrogen");
        assertEquals(Arrays.asList("Could not load products", NO_INTERNET), modal(activity));
    }

    @Test
    public void catalogueShowsAPagePerBrandWithItsProducts() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(1);
        ViewPager pager = openCatalogue(activity);
        // Waits for one product from each brand page, so both pages are filled before anything is
        // counted.
        AppDriver.waitUntil(() -> find(pager, "GreenLeaf Magnesium") != null && find(pager, "Cereal NPK 20-10-10") != null);

        // Two brands give two pages. Page 0 shows a title image and description over its list. On
        // page 1 the first text comes before the products, and all its texts are compared in
        // order.
        assertEquals(2, pager.getAdapter().getCount());
        View known = pager.getChildAt(0);
        View unknown = pager.getChildAt(1);
        assertEquals(View.VISIBLE, known.findViewById(R.id.fragmentPowerBrand_titleImage).getVisibility());
        assertEquals(View.VISIBLE, known.findViewById(R.id.fragmentPowerBrand_descriptionView).getVisibility());
        assertEquals(Arrays.asList("Granular NPK 12-11-18", "Cereal NPK 20-10-10"),
                AppDriver.texts(known.findViewById(R.id.fragmentPowerBrand_productList)));
        assertEquals(Arrays.asList("GreenLeaf Liquids", "GreenLeaf Zinc", "GreenLeaf Magnesium"), AppDriver.texts(unknown));

        // The right arrow moves the pager to index 1, and a product there opens its own detail.
        AppDriver.tap(AppDriver.view(activity, R.id.powerBrands_rightArrow));
        assertEquals(1, pager.getCurrentItem());
        tapText(activity, "GreenLeaf Zinc");
        AppDriver.waitUntil(() -> text(activity, R.id.productDetail_description).equals("A liquid zinc foliar feed."));
        assertEquals("GreenLeaf Zinc", text(activity, R.id.productDetail_productName));

        // A second visit gets new brand pages that list their products again.
        AppDriver.back(activity);
        // Two backs go from detail to catalogue to HOME.
        assertEquals(ScreenId.HOME, AppDriver.back(activity));
        ViewPager again = openCatalogue(activity);
        // Reopening must list products again on the new pages; the wait on a page-0 product checks
        // this.
        AppDriver.waitUntil(() -> find(again, "Granular NPK 12-11-18") != null);
    }

    @Test
    public void catalogueShowsNoResultsForEmptyAnswersAndFailsWithoutNetwork() throws Exception {
        // The AE range has no brands; the US range has the second brand but none of its products.
        MainActivity ae = AppDriver.startOnboarded(82);
        openCatalogue(ae);
        // When no brand comes back, the whole catalogue shows its no-results view.
        AppDriver.waitUntil(() -> AppDriver.view(ae, R.id.powerBrands_noResultsView).getVisibility() == View.VISIBLE);
        MainActivity us = AppDriver.startOnboarded(2);
        ViewPager pager = openCatalogue(us);
        // With a brand but none of its products, the pager still has two pages. The second shows
        // its own no-results view.
        AppDriver.waitUntil(() -> pager.getChildCount() == 2 && find(pager, "Granular NPK 12-11-18") != null
                && pager.getChildAt(1).findViewById(R.id.fragmentPowerBrand_noResultsView).getVisibility() == View.VISIBLE);
        // The try-again button stays GONE, so an empty answer is not shown as a failed load.
        assertEquals(View.GONE, pager.getChildAt(1).findViewById(R.id.fragmentPowerBrand_productFailTryAgainButton).getVisibility());

        MainActivity activity = AppDriver.startOnboarded(1);
        offline(activity);
        openCatalogue(activity);
        // With no network the catalogue fetch fails, with the product-ranges title.
        assertEquals(Arrays.asList("Could not load the product ranges", NO_INTERNET), modal(activity));
    }

    @Test
    public void productDetailShowsTheProductAndRequestsItByEmail() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(1);
        View detail = openProduct(activity, "Granular NPK 12-11-18");
        ImageView pack = AppDriver.view(activity, R.id.productDetail_packImage);
        // The pack image counts as loaded only once its drawable is a bitmap 160 pixels high,
        // which tells the fetched image apart from any earlier drawable.
        AppDriver.waitUntil(() -> pack.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pack.getDrawable()).getBitmap().getHeight() == 160);

        assertEquals("Granular NPK 12-11-18", text(activity, R.id.productDetail_productName));
        // The description is trimmed before comparing, so whitespace around the served text does
        // not matter.
        assertEquals("A compound fertiliser with nitrogen, phosphorus and potassium in every granule.",
                text(activity, R.id.productDetail_description).trim());
        // Four nutrients as symbol and percentage pairs. The safety layout lists the three rows
        // that SafetySheetTest opens.
        assertEquals(Arrays.asList("N", "12%", "P", "11%", "K", "18%", "Mg", "2.7%"), texts(activity, R.id.productDetail_nutrientLayout));
        assertEquals(Arrays.asList("Safety data sheet", "Front label", "Back label"), texts(activity, R.id.productDetail_safetyLayout));

        // The mail app is installed before the tap. The request then starts a chooser whose
        // EXTRA_INTENT carries the recipient and a subject ending in the product name.
        installMailApp();
        AppDriver.tap(AppDriver.view(activity, R.id.productDetail_ProductRequestButton));
        AppDriver.waitUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("office@checkit.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Granular NPK 12-11-18"));

        // The contact button opens the contact window. The detail view then has no parent, so it
        // is detached rather than kept under the new screen.
        AppDriver.tap(AppDriver.view(activity, R.id.productDetail_contactYaraButton));
        AppDriver.waitUntil(() -> text(activity, R.id.contactDetail_contactTitle).equals("Head Office"));
        assertEquals(ScreenId.CONTACT_WINDOW, AppDriver.top(activity));
        assertTrue(detail.getParent() == null);
    }

    @Test
    public void productRequestWithoutMailAppOrNetworkShowsAModal() throws Exception {
        MainActivity activity = AppDriver.startOnboarded(1);
        openProduct(activity, "Granular NPK 12-11-18");
        // No mail app is installed yet, so the request stops at the no-email modal.
        AppDriver.tap(AppDriver.view(activity, R.id.productDetail_ProductRequestButton));
        assertEquals(Arrays.asList("Cannot send email", "There is no email app on this device."), modal(activity));

        MainActivity offline = AppDriver.startOnboarded(1);
        openProduct(offline, "Granular NPK 12-11-18");
        // The mail app is now present but the network is dropped. The request still fails, with
        // the same title and NO_INTERNET.
        installMailApp();
        offline(offline);
        AppDriver.tap(AppDriver.view(offline, R.id.productDetail_ProductRequestButton));
        assertEquals(Arrays.asList("Cannot send email", NO_INTERNET), modal(offline));
    }

    /**
     * The host's part: a mail app that takes plain-text sends.
     */
    static void installMailApp() {
        // Registers an app for plain-text ACTION_SEND. It stays registered for the rest of the
        // test, which is why the test above installs it only after checking the no-app case.
        AppDriver.installApp(new Intent(Intent.ACTION_SEND).setType("text/plain"), "org.example.mail", "Compose");
    }
}
