/*
 * Stand-in for the page loading of the host's WebView, which Robolectric does not do; not a
 * browser. A Robolectric shadow, registered in src/test/resources/robolectric.properties: when a
 * page on this machine (127.0.0.1) is loaded while a download listener is set, it fetches the page,
 * following redirects, and reports a download (an attachment, at the address it ended on), an HTTP
 * error or the finished page to the app's listener and client, as the host's WebView does. It loads nothing from anywhere else.
 */
package host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@Implements(WebView.class)
public class ShadowHostWebView extends ShadowWebView {

    @RealObject
    private WebView webView;

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        super.loadUrl(url);
        final DownloadListener listener = getDownloadListener();
        final WebViewClient client = getWebViewClient();
        if (listener == null || client == null || !"127.0.0.1".equals(Uri.parse(url).getHost())) return;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                final int status = connection.getResponseCode();
                // Where the page ended up after redirects, which a download reports.
                final String at = connection.getURL().toString();
                final String disposition = connection.getHeaderField("Content-Disposition");
                final String type = connection.getContentType();
                final long length = connection.getContentLengthLong();
                connection.disconnect();
                main.post(() -> {
                    // Here the error callback gets a null request and a response with no body, and
                    // a download is reported with an empty user agent; the platform's WebView
                    // passes the real request and its user agent.
                    if (status >= 400) client.onReceivedHttpError(webView, null, new WebResourceResponse(type, "UTF-8", null));
                    else if (disposition != null && disposition.startsWith("attachment")) listener.onDownloadStart(at, "", disposition, type, length);
                    else client.onPageFinished(webView, url);
                });
            } catch (IOException e) {
                // The request and the error are both null here, where the platform's WebView
                // passes a WebResourceRequest and a WebResourceError.
                main.post(() -> client.onReceivedError(webView, null, null));
            }
        }).start();
    }
}
