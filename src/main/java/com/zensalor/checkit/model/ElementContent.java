/*
 * Holds an element code and its percentage as strings. parseAll builds them from JSON, and
 * formatSubscripts renders the code for HTML display.
 */
package com.zensalor.checkit.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ElementContent {
    private String code;
    private String percentage;

    public ElementContent(String code, String percentage) {
        this.code = code;
        this.percentage = percentage;
    }

    /**
     * Entries that are not objects, or that lack ElementCode or PercentageContent, are logged and
     * skipped. The result is reversed from key order.
     */
    public static List<ElementContent> parseAll(JSONObject object) {
        List<ElementContent> list = new ArrayList<ElementContent>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext())
        {
            try {
                JSONObject entry = object.getJSONObject(keys.next());

                list.add(new ElementContent(entry.getString("ElementCode"), entry.getString("PercentageContent")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.reverse(list);
        return list;
    }

    public String getPercentage() {
        return percentage;
    }

    public String formatSubscripts() {
        // wrap the digits of the element code in HTML subscript tags
        String formatted = this.code;
        // Replacing one digit per pass works because the inserted tags contain no digits, so later
        // passes only hit original digits. "P2O5" wraps 2 and 5 separately, and "10" wraps 1 and 0
        // each on its own.
        for (int i = 0; i <= 9; i++) {
            formatted = formatted.replace("" + i, "<sub><small><small><small>" + i + "</small></small></small></sub>");
        }
        return formatted;
    }


}
