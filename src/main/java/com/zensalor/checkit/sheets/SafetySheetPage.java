/*
 * Shows a safety sheet in one of two ways, picked in loadDocument by the address suffix. An
 * address ending in ".pdf" is shown in a WebView through a hosted document viewer. Any other
 * address first goes through API.request, whose result is kept in cookie, and is then loaded into
 * the WebView. The WebView's download listener hands the file to DownloadManager, and
 * waitForDownload polls it on a worker thread. onDownloadFinished then opens the file in the
 * PDFView or shows the error dialog. findViews runs from onShow, so loadDocument must only be
 * called after the screen has been shown.
 */
package com.zensalor.checkit.sheets;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.airbnb.lottie.LottieAnimationView;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.api.API;
import com.zensalor.checkit.model.ActionButton;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SafetySheetPage extends BaseScreen {


    /**
     * Used for the hosted-viewer page in the ".pdf" branch. In the other branch it only loads the
     * address so that its download listener can catch the file.
     */
    WebView webView;
    /**
     * Renders the file that DownloadManager wrote to SafetySheets/safety.pdf.
     */
    com.github.barteksc.pdfviewer.PDFView pdfView;
    LottieAnimationView spinner;
    /**
     * Written on the worker thread in loadDocument and read by the download listener as the Cookie
     * header. The page load that fires the listener is only posted after it is set.
     */
    String cookie;


    public SafetySheetPage(MainActivity activity, int layoutRes, int containerId, ScreenManager.ScreenId screenId, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenId, blurImageId);
    }

    @Override
    public void attach(MainActivity activity) {

    }

    @Override
    public void onShow() {
        super.onShow();

        // Views are bound again on every show, so the fields stay null until onShow has run.
        setUpViews();
    }

    @Override
    public boolean onMenuItemSelected(int menuItemId) {
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    /**
     * Polls on a new thread every 100 ms until the download reaches STATUS_SUCCESSFUL or
     * STATUS_FAILED, or is gone from the download manager, which counts as failed. Any other
     * status keeps the loop going. The result is then handed to onDownloadFinished on the UI
     * thread.
     */
    public void waitForDownload(long downloadID){
        final long id = downloadID;
        final DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isDownloadFinished = false;
                boolean success = false;
                // Poll the download manager until the download succeeds or fails
                while (!isDownloadFinished) {
                    // A fresh query is made on each pass. The cursor is closed at the end of the
                    // same pass, so no cursor outlives an iteration.
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
                    if (cursor.moveToFirst()) {
                        if (cursor.getCount() > 0) {
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                success = true;
                                isDownloadFinished = true;
                            } else if (status == DownloadManager.STATUS_FAILED) {
                                isDownloadFinished = true;
                            }
                        }
                    } else {
                        isDownloadFinished = true;
                    }
                    cursor.close();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Copied into a final local so the UI-thread Runnable can capture it.
                final boolean finalSuccess = success;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadFinished(finalSuccess);
                    }
                });

            }
        }).start();



    }

    /**
     * Runs on the UI thread, posted by waitForDownload. It opens the same folder and file name
     * that the download listener set as the destination, so the two paths must stay in step.
     */
    public void onDownloadFinished(boolean success) {
        try {
            removeBlur();
            File pdfDestination = null;
            setSpinnerVisible(false);
            if (success) {
                // Show the downloaded PDF in the viewer
                final File folder = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SafetySheets");
                pdfDestination = new File(folder, "safety.pdf");


                // Opens at the first page with pages scaled to the view width. A render error from
                // the library goes to the same error dialog as a failed download.
                pdfView.fromFile(pdfDestination)
                        .defaultPage(0)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .onError(new OnErrorListener() {
                            @Override
                            public void onError(Throwable t) {
                                showErrorDialog();
                            }
                        })
                        .load();

            } else {
                showErrorDialog();
            }

        } catch (Exception e) {
        }
    }

    public void setSpinnerVisible(boolean visible) {

        // INVISIBLE rather than GONE, so the spinner keeps its place in the layout.
        spinner.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setUpViews() {
        findViews();
    }

    /**
     * Example: "…/sheet.pdf" takes the hosted-viewer branch, while "…/sheet?id=7" takes the
     * cookie-and-download branch. The test is on the literal suffix, so an address with a query
     * after ".pdf" goes the download way.
     */
    public void loadDocument(final String url) {
        if (url.endsWith(".pdf")) {
            // Blanks the WebView before the new page, so earlier content is not shown while the
            // viewer loads.
            webView.loadUrl("about:blank");
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);

            blur();
            setSpinnerVisible(true);

            // The PDF address is appended to the viewer's embed address, so the WebView loads a
            // rendered page instead of the raw file.
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    removeBlur();
                    setSpinnerVisible(false);
                }
            });
            // The same WebView may still carry the download listener from an earlier non-PDF call;
            // clearing it stops this page from starting a download.
            webView.setDownloadListener(null);
            pdfView.setVisibility(View.INVISIBLE);
            removeBlur();
            setSpinnerVisible(false);

        } else {
            // In this branch the PDFView shows the result and the WebView is hidden; it only has
            // to resolve the address.
            pdfView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            final DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            final File folder = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SafetySheets");
            // mkdir creates only the last level. The parent returned by getExternalFilesDir
            // already exists when that call succeeds.
            if (!folder.exists()) {
                folder.mkdir();
            }
            DeviceUtils.log(url);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // The Handler binds to the current thread's looper, and WebViewClient
                    // callbacks arrive on the UI thread. The 200 ms delay matches the other error
                    // paths.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog();
                        }
                    }, 200);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog();
                        }
                    }, 200);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets the WebView follow redirects itself, so the final
                    // target of a redirect can reach onDownloadStart.
                    return false;
                }


            });
            webView.setDownloadListener(new DownloadListener() {
                @Override

                public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    // Downloads the address the WebView reports, which a redirect may have moved
                    // away from the page's own url.
                    Uri source = Uri.parse(downloadUrl);

                    showBlur(false);
                    setSpinnerVisible(true);

                    //Make a new request pointing to a pdf url
                    DownloadManager.Request request = new DownloadManager.Request(source);
                    // These headers, together with the cookie below, make the DownloadManager
                    // request resemble the WebView's own request.
                    request.addRequestHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                    request.addRequestHeader("Accept-Encoding", "gzip, deflate");
                    request.addRequestHeader("Accept-Language", "en-GB, en-USlq=0.9,en;q=0.8");
                    request.addRequestHeader("Cache-Control", "no-cache");
                    request.addRequestHeader("Connection", "keep-alive");
                    // Only the literal " HttpOnly" text is removed, e.g. "sid=abc; HttpOnly"
                    // becomes "sid=abc;".
                    request.addRequestHeader("Cookie", cookie.replace(" HttpOnly",""));
                    // The MIME type is set to PDF whatever mimeType the WebView reported.
                    request.setMimeType("application/pdf");

                    File pdfDestination = new File(folder, "safety.pdf");
                    // The earlier sheet is removed, so the finished download is the only file at
                    // the path that onDownloadFinished opens.
                    if (pdfDestination.exists()) {
                        pdfDestination.delete();
                    }
                    request.setDestinationUri(Uri.fromFile(pdfDestination));

                    //Begin downloading
                    long id = downloadManager.enqueue(request);
                    // Polling starts right after enqueue. The spinner shown above stays up until
                    // onDownloadFinished hides it.
                    waitForDownload(id);
                }
            });

            // Network work stays off the UI thread. On any exception nothing is loaded and the
            // error dialog appears.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Empty parameter and header maps are sent. Whatever the call returns
                        // becomes the cookie used later by the download listener.
                        cookie = API.request(url, new HashMap<String, Object>(), new HashMap<String, String>(), API.BodyFormat.JSON);
                        DeviceUtils.log("cookie received");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Loading this address is what leads the WebView to call
                                // onDownloadStart.
                                webView.loadUrl(url);
                            }
                        });
                    } catch (Exception e) {
                        // Posted 200 ms later on the main looper like the other error dialogs, so
                        // the slide to this screen has ended and does not take the modal away.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showErrorDialog();
                            }
                        }, 200);
                    }
                }
            }).start();
        }

    }

    /**
     * The ids come from this screen's layout, looked up under rootView.
     */
    public void findViews() {
        webView = (WebView) rootView.findViewById(R.id.webview_web);
        pdfView = (com.github.barteksc.pdfviewer.PDFView) rootView.findViewById(R.id.webview_pdfviewer);
        spinner = (LottieAnimationView) rootView.findViewById(R.id.webview_spinnyAnimation);
    }

    /**
     * Hides the spinner and shows a modal with one continue button. Both ways out pop an entry
     * from activity.backStack and run it to leave the screen, and any exception from popping or
     * running that entry is ignored.
     */
    public void showErrorDialog() {
        showBlur(true);
        setSpinnerVisible(false);
        activity.showModal(LocalizedStrings.getString(Strings.Dialogs.ProductDetailFailed.title),
                LocalizedStrings.getString(Strings.Dialogs.SafetyInfoFailed.title),
                // on close
                new Runnable() {
                    @Override
                    public void run() {
                        // Only when the modal was actually removed are the click guard released
                        // and the blur cleared. The back-stack pop is delayed 200 ms, after the
                        // modal starts sliding out.
                        if (activity.getNavigator().removeScreen(ScreenManager.ScreenId.MODAL, ScreenManager.ScreenTransition.LEFT)) {
                            ClickGuard.release();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    removeBlur();

                                        try {
                                            activity.backStack.pop().run();
                                        } catch (Exception e) {
                                        }
                                }
                            }, 200);
                        }
                    }
                },
                // buttons
                new ArrayList<ActionButton>() {
                    {
                        add(new ActionButton(LocalizedStrings.getString(Strings.Buttons.continueButton),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Unlike the close path, the continue button pops the
                                            // back stack at once, without waiting or releasing
                                            // ClickGuard.
                                            activity.backStack.pop().run();
                                        } catch (Exception e) {
                                        }
                                    }
                                }));
                    }
                });
    }
}
