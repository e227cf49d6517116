/*
 * Loads three typefaces from the app's assets into static fields and into a cache keyed by
 * FontWeight names. getFont calls loadFonts when the cache is not in the expected shape, then
 * looks up the requested weight.
 */
package com.zensalor.checkit.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {
    public static Typeface boldFont;
    public static Typeface regularFont;
    public static Typeface semiboldFont;

    public enum FontWeight {
        /**
         * The numeric ids are used only by fromId to map back to a constant. An id that no
         * constant has throws IllegalArgumentException.
         */
        YARA_BOLD (1),
        YARA_REGULAR (9),
        YARA_SEMIBOLD (11);

        private int id;

        FontWeight(int id){
            this.id = id;
        }

        public static FontWeight fromId(int id) {
            for (FontWeight fw : values()) {
                if (fw.getId() == id) {
                    return fw;
                }
            }
            throw new IllegalArgumentException("Cannot find font from id: " + id);
        }

        public int getId(){
            return id;
        }


    }

    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    public static Typeface getFont(Context context, FontWeight fontWeight) {
        // The cache is reloaded unless it holds exactly four entries, none of them null.
        boolean reload = fontCache.size() != 4;
        for (String key : fontCache.keySet()) {
            if (fontCache.get(key) == null) {
                reload = true;
            }
        }
        if (reload) {
            loadFonts(context);
        }

        // The key is the enum constant's name, e.g. "YARA_BOLD", the same string loadFonts stores
        // under.
        return fontCache.get(fontWeight.toString());
    }

    public static void loadFonts(Context context) {
        try {
            // If any asset fails to load, the exception is logged before clear runs, so the
            // earlier cache entries remain.
            boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/MxBdLf__.ttf");
            regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/MxRgLf__.ttf");
            semiboldFont = Typeface.createFromAsset(context.getAssets(), "fonts/MxSbLf__.ttf");
            fontCache.clear();
            fontCache.put(FontWeight.YARA_BOLD.toString(), boldFont);
            fontCache.put(FontWeight.YARA_REGULAR.toString(), regularFont);
            fontCache.put(FontWeight.YARA_SEMIBOLD.toString(), semiboldFont);
        } catch (Exception e) {
            DeviceUtils.logException(e);
        }
    }
}
