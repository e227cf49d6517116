/*
 * Reads crop entries out of JSON. The constructor copies three string fields, and each one stays
 * null when its key is missing or unreadable. parseAll builds one Crop for each object-valued key
 * of a container object.
 */
package com.zensalor.checkit.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Crop {
    private String cropName;
    private String cropCode;
    private String recommendationText;

    public Crop(JSONObject object) {
        try {
            this.cropName = object.getString("CropName");
        } catch (Exception ignored) { }
        try {
            this.cropCode = object.getString("CropCode");
        } catch (Exception ignored) { }

        try {
            this.recommendationText = object.getString("RecommendationText");
        } catch (Exception ignored) { }

    }

    /**
     * Keys whose value is not an object are skipped silently. The list is reversed from the key
     * iterator's order, so keys a, b, c give crops for c, b, a. An empty object gives an empty
     * list.
     */
    public static List<Crop> parseAll(JSONObject object) {
        List<Crop> list = new ArrayList<Crop>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext())
        {
            try {
                JSONObject entry = object.getJSONObject(keys.next());

                list.add(new Crop(entry));
            } catch (Exception ignored) {
            }
        }
        Collections.reverse(list);
        return list;
    }


    public String getRecommendationText() {
        return recommendationText;
    }
}
