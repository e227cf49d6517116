/*
 * Reads an asset file into a string through the activity held by ActivityContext, so
 * ActivityContext.init must run first.
 */
package com.zensalor.checkit.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetUtils {

    /**
     * Reads a whole asset as UTF-8 text, through the activity that ActivityContext keeps. A missing
     * or unreadable asset is logged and gives null.
     */
    public static String readText(String path) {
        try {
            // If init has not run, the null activity throws here, and the catch below turns that
            // into null.
            InputStream in = ActivityContext.activity.getAssets().open(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads 4 KB at a time until read returns -1; an empty asset gives an empty
                // string.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            } finally {
                // Closes the stream whether decoding succeeded or threw.
                in.close();
            }
        } catch (Exception e) {
            DeviceUtils.logException(e);
            return null;
        }
    }
}
