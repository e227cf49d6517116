/*
 * Keeps the app's text as one static nested JSONObject. loadLanguage fills it by merging the
 * selected language's asset file over the English file, and getString reads it by a dotted key.
 * The constructor stores the activity in a static field, and loadLanguage needs that field for its
 * database lookup and the layout direction. getString returns only placeholder text until
 * loadLanguage has filled the strings.
 */
package com.zensalor.checkit.util;

import android.os.Build;
import android.view.View;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.model.MeasureRecord;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedStrings {
    private static JSONObject strings = new JSONObject();
    static MainActivity activity;

    public LocalizedStrings(MainActivity mainActivity){
        activity = mainActivity;
    }

    /**
     * Example: "a.b.c" walks strings.a, then .b, then returns the string at "c". Any missing level
     * or non-string leaf ends in the logged "STRING NOT FOUND: [a, b, c]" result, since the path
     * list prints in brackets.
     */
    public static String getString(String key) {
        List<String> path = Arrays.asList(key.split("\\."));
        try {
            JSONObject current = strings;

            for (int i = 0; i < path.size(); i++) {
                String part = path.get(i);
                if (i == path.size() - 1) {
                    return current.getString(part);
                }

                current = current.getJSONObject(part);
            }
        } catch (Exception ex) {
        }
        DeviceUtils.logException(new Exception("STRING NOT FOUND FOR: " + path));
        return "STRING NOT FOUND: " + path;
    }

    /**
     * Merges overrides into base in place, with the values of overrides winning and nested
     * objects merged recursively; a nested object of overrides that base lacks, or holds as a
     * plain value, is taken as it is. Any exception returns null.
     */
    private JSONObject mergeJson(JSONObject base, JSONObject overrides) {
        try {
            Iterator<String> keys = overrides.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                // Recurses only when both sides hold an object under the key. Otherwise the
                // override value replaces whatever base had.
                base.put(key, overrides.get(key) instanceof JSONObject && base.opt(key) instanceof JSONObject
                        ? mergeJson((JSONObject)base.get(key), (JSONObject)overrides.get(key))
                        : overrides.get(key));
            }
        } catch (Exception ex) {
            DeviceUtils.logException(ex);
            return null;
        }

        return base;
    }

    public LocalizedStrings loadLanguage() {
        String lang = "en";

        CheckItDatabase db = CheckItDatabase.getInstance(activity);
        // The language code comes from the database row for the saved language. When no row
        // matches, the code stays "en".
        MeasureRecord country = db.findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));

        if (country != null) {
            lang = country.getLanguageCode().toLowerCase();
        }
        DeviceUtils.log("lang is " + lang);
        try {
            // English is the base, so any key missing from the selected language falls back to its
            // English text. A language file that fails to read leaves an empty override, and the
            // result is plain English.
            JSONObject englishStrings = new JSONObject(AssetUtils.readText("lang/en.json"));
            JSONObject languageStrings = new JSONObject();
            try {
                languageStrings = new JSONObject(AssetUtils.readText("lang/" + lang + ".json"));
            } catch(Exception e) {
                DeviceUtils.log("file issues with lang/" + lang + ".json");
            }
            strings = mergeJson(englishStrings, languageStrings);

        } catch (JSONException e) {
            DeviceUtils.logException(e);
        }

        // Without a database row there is no id to test, so the layout direction is left
        // unchanged.
        if (country == null ) {
            return this;
        }

        // country.getId() is matched against this list to choose right-to-left layout.
        List<Integer> rtlLangIds = Arrays.asList(82);

        // USE RTLIDS if needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (rtlLangIds.contains(country.getId())) {
                activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }

        return this;
    }
}
