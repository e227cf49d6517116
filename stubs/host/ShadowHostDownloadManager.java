/*
 * Stand-in for the host's download service, which Robolectric does not run; not the real one. A
 * Robolectric shadow of DownloadManager, registered in src/test/resources/robolectric.properties:
 * each queued request is fetched with its headers into its destination file, and its status then
 * reads successful or failed, as the host's DownloadManager reports it.
 */
package host;

import android.app.DownloadManager;
import android.util.Pair;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(DownloadManager.class)
public class ShadowHostDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        final ShadowRequest shadow = Shadow.extract(request);
        // The file is fetched at once on a plain thread, ignoring the request's allowed network
        // types and notification settings, which the platform's DownloadManager honours.
        new Thread(() -> {
            boolean done = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
                for (Pair<String, String> header : shadow.getRequestHeaders()) {
                    connection.setRequestProperty(header.first, header.second);
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        Files.copy(in, new File(shadow.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    done = true;
                }
            } catch (IOException e) {
                done = false;
            }
            shadow.setStatus(done ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        }).start();
        return id;
    }
}
