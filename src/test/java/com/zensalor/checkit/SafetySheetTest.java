/*
 * Opens each of a product's three document rows and checks how each sheet is shown. openSheet
 * starts an onboarded activity, opens the product through the ProductsTest helpers and taps a row,
 * so every test shares the same path. A PDF address goes to the web view through an embedded
 * viewer. Another address is downloaded with DownloadManager and the saved file is shown in the
 * PDF view. A missing document or no network ends in the error modal.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;

import com.github.barteksc.pdfviewer.PDFView;
import com.zensalor.checkit.api.API;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Safety sheets of a product detail, against the service stand-in and the host stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SafetySheetTest {

    /**
     * Starts a new onboarded activity on every call, so tests share no screen state.
     */
    static MainActivity openSheet(String row) throws Exception {
        MainActivity activity = AppDriver.startOnboarded(1);
        ProductsTest.openProduct(activity, "Granular NPK 12-11-18");
        ProductsTest.tapText(activity, row);
        return activity;
    }

    @Test
    public void pdfAddressOpensInTheWebViewer() throws Exception {
        MainActivity activity = openSheet("Safety data sheet");
        WebView web = AppDriver.view(activity, R.id.webview_web);

        assertEquals(ScreenId.WEB_VIEW, AppDriver.top(activity));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, AppDriver.view(activity, R.id.webview_pdfviewer).getVisibility());
        // The expected address is built from API.baseUrl by swapping the service path for the
        // document path, so the check follows whatever base the build uses.
        String sheet = API.baseUrl.replace("/service.asmx", "/documents/safety-P101.pdf");
        // The web view loads the viewer address with the sheet's address appended as its url
        // parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + sheet, Shadows.shadowOf(web).getLastLoadedUrl());

        // Back goes to PRODUCT_DETAIL and then to PRODUCT_CATALOGUE, so the web view sits above
        // both.
        assertEquals(ScreenId.PRODUCT_DETAIL, AppDriver.back(activity));
        assertEquals(ScreenId.PRODUCT_CATALOGUE, AppDriver.back(activity));
    }

    /**
     * The front label's address redirects to the PDF's, and the address the download reports is the one fetched.
     */
    @Test
    public void otherAddressIsDownloadedWithItsCookieAndShownInThePdfView() throws Exception {
        MainActivity activity = openSheet("Front label");
        PDFView pdf = AppDriver.view(activity, R.id.webview_pdfviewer);
        // The page count stays zero until the download has finished and the file is loaded, so it
        // serves as the ready signal.
        AppDriver.waitUntil(() -> pdf.getPageCount() > 0);

        assertEquals(2, pdf.getPageCount());
        assertEquals(View.INVISIBLE, AppDriver.view(activity, R.id.webview_web).getVisibility());
        // The copy saved under the app's pictures directory must match sheet.pdf byte for byte.
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SafetySheets/safety.pdf");
        assertArrayEquals(Files.readAllBytes(new File("stubs/service/sheet.pdf").toPath()), Files.readAllBytes(saved.toPath()));
        ShadowDownloadManager downloads = Shadows.shadowOf(activity.getSystemService(DownloadManager.class));
        // The last DownloadManager request is the sheet's. Its URI must be the label PDF address
        // the front label redirected to, and it must carry a Cookie header starting with sheet=.
        DownloadManager.Request request = downloads.getRequest(downloads.getRequestCount() - 1);
        assertEquals(API.baseUrl.replace("/service.asmx", "/documents/label-P101.pdf"), Shadows.shadowOf(request).getUri().toString());
        boolean cookie = false;
        for (Pair<String, String> header : Shadows.shadowOf(request).getRequestHeaders()) {
            cookie |= header.first.equals("Cookie") && header.second.startsWith("sheet=");
        }
        assertTrue(cookie);
    }

    @Test
    public void missingDocumentOrNoNetworkEndsInTheErrorModal() throws Exception {
        MainActivity activity = openSheet("Back label");

        // A missing document gives the modal with the products title and the safety-information
        // text.
        assertEquals(Arrays.asList("Could not load products", "Could not load the safety information"), ProductsTest.modal(activity));

        MainActivity offline = AppDriver.startOnboarded(1);
        ProductsTest.openProduct(offline, "Granular NPK 12-11-18");
        // The network is dropped only after the detail has loaded, so only the sheet fetch fails,
        // with the same modal.
        ProductsTest.offline(offline);
        ProductsTest.tapText(offline, "Front label");
        assertEquals(Arrays.asList("Could not load products", "Could not load the safety information"), ProductsTest.modal(offline));
    }
}
