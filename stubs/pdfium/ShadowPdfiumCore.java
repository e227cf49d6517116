/*
 * Stand-in for the native part of the PDF renderer (PdfiumCore of pdfium-android), whose
 * libraries cannot load on this machine; it renders nothing. A Robolectric shadow, registered for
 * every run in src/test/resources/robolectric.properties: it reads a document's page count and
 * page size from the file and paints each page plain white.
 */
package pdfium;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = PdfiumCore.class, isInAndroidSdk = false)
public class ShadowPdfiumCore {

    private static final Map<Integer, ParcelFileDescriptor> files = new ConcurrentHashMap<>();
    /** Page count, page width and height in points, by document handle. */
    private static final Map<Long, int[]> documents = new ConcurrentHashMap<>();
    private static final AtomicInteger handles = new AtomicInteger();

    /**
     * Hands the file on under a handle, in place of the descriptor number the native code reads.
     */
    @Implementation
    protected static int getNumFd(ParcelFileDescriptor file) {
        int handle = handles.incrementAndGet();
        files.put(handle, file);
        return handle;
    }

    /**
     * The password is ignored and every page gets the first MediaBox found in the file, where
     * pdfium opens encrypted files with the password and reads each page's own size.
     */
    @Implementation
    protected long nativeOpenDocument(int fd, String password) throws IOException {
        // Left open: the descriptor belongs to the document, which closes it.
        InputStream in = new FileInputStream(files.remove(fd).getFileDescriptor());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        Matcher page = Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
        int count = 0;
        while (page.find()) count++;
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)").matcher(text);
        if (!text.startsWith("%PDF") || count == 0 || !box.find()) {
            throw new IOException("File not in PDF format or corrupted.");
        }
        long handle = handles.incrementAndGet();
        documents.put(handle, new int[] {count, Integer.parseInt(box.group(1)), Integer.parseInt(box.group(2))});
        return handle;
    }

    @Implementation
    protected int nativeGetPageCount(long document) {
        return documents.get(document)[0];
    }

    @Implementation
    protected Size nativeGetPageSizeByIndex(long document, int page, int dpi) {
        int[] info = documents.get(document);
        return new Size(info[1] * dpi / 72, info[2] * dpi / 72);
    }

    @Implementation
    protected long nativeLoadPage(long document, int page) {
        return document * 10000 + page + 1;
    }

    /**
     * Fills the whole bitmap white, ignoring the start point, draw size, dpi and annotations flag,
     * where pdfium draws the page's content into the given region.
     */
    @Implementation
    protected void nativeRenderPageBitmap(long page, Bitmap bitmap, int dpi, int startX, int startY,
                                          int drawWidth, int drawHeight, boolean annotations) {
        bitmap.eraseColor(Color.WHITE);
    }

    /**
     * No links, metadata text or bookmarks are ever reported here, whatever the document holds,
     * unlike pdfium, which reads them from the file.
     */
    @Implementation
    protected long[] nativeGetPageLinks(long page) {
        return new long[0];
    }

    @Implementation
    protected String nativeGetDocumentMetaText(long document, String tag) {
        return "";
    }

    @Implementation
    protected Long nativeGetFirstChildBookmark(long document, Long bookmark) {
        return null;
    }

    @Implementation
    protected void nativeClosePage(long page) {
    }

    @Implementation
    protected void nativeCloseDocument(long document) {
        documents.remove(document);
    }
}
