/*
 * Describes a product brand by its name, an optional display override, a subtitle and drawable ids
 * for its logo and pack. A static registry holds eight brands keyed by upper-case name. Subtitles
 * are fetched from LocalizedStrings once, while the class initializes, and are not fetched again
 * later. A resource id of -1 means absent: the getters turn it into null and the has methods into
 * false.
 */
package com.zensalor.checkit.model;

import com.zensalor.checkit.R;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.Strings.PowerBrands;

import java.io.Serializable;
import java.util.HashMap;

public class YaraProduct implements Serializable {
    /**
     * Public and mutable, so any code can add or replace entries. Lookups need the upper-case key,
     * such as "YARAMILA", not the display name.
     */
    public static HashMap<String, YaraProduct> products = new HashMap<>();
    String name;
    String displayOverride = "";
    String subtitle;
    int logoResId;
    int packResId;
    static {
        products.put("YARABELA", new YaraProduct("YaraBela", LocalizedStrings.getString(PowerBrands.Bela.description), R.drawable.yara_bela_logo, R.drawable.yara_bela_pack));
        products.put("YARALIVA", new YaraProduct("YaraLiva", LocalizedStrings.getString(PowerBrands.Liva.description), R.drawable.yara_liva_logo, R.drawable.yara_liva_pack));
        products.put("YARAMILA", new YaraProduct("YaraMila", LocalizedStrings.getString(PowerBrands.Mila.description), R.drawable.yara_mila_logo, R.drawable.yara_mila_pack));
        products.put("YARAVERA", new YaraProduct("YaraVera", LocalizedStrings.getString(PowerBrands.Vera.description), R.drawable.yara_vera_logo, R.drawable.yara_vera_pack));
        products.put("YARAVITA", new YaraProduct("YaraVita", LocalizedStrings.getString(PowerBrands.Vita.description), R.drawable.yara_vita_logo, R.drawable.yara_vita_pack));
        // The subtitle is empty rather than null, so hasSubtitle still returns true for this entry
        // and the next one.
        products.put("YARABASA", new YaraProduct("YaraBasa",  "", R.drawable.yara_basa_logo, R.drawable.yara_basa_pack));
        products.put("YARAREGA", new YaraProduct("YaraRega",  "", R.drawable.yara_rega_logo, R.drawable.yara_rega_pack));
        products.put("YARATERA", new YaraProduct("YaraTera", LocalizedStrings.getString(PowerBrands.Tera.description), R.drawable.yara_tera_logo, R.drawable.yara_tera_pack));
    }

    public YaraProduct(String name, String subtitle, int logoResId, int packResId) {
        this.name = name;
        this.subtitle = subtitle;
        this.logoResId = logoResId;
        this.packResId = packResId;
    }

    /**
     * displayOverride must be non-null, since getDisplayName calls isEmpty on it.
     */
    public YaraProduct(String name, String subtitle, int logoResId, int packResId, String displayOverride) {
        this.name = name;
        this.subtitle = subtitle;
        this.logoResId = logoResId;
        this.packResId = packResId;
        this.displayOverride = displayOverride;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // With the four-argument constructor the override stays "" and the plain name is returned.
        return displayOverride.isEmpty() ? name : displayOverride;
    }

    public String getSubtitle() { return subtitle; }

    /**
     * Checks only for null, so an empty string counts as a subtitle.
     */
    public boolean hasSubtitle() { return null != subtitle; }

    public Integer getLogoResId() {
        // Returns an Integer so that -1 can become null; no registry entry uses -1.
        return logoResId == -1 ? null : logoResId;
    }

    public boolean hasLogo() { return logoResId != -1; }

    public Integer getPackResId() {
        return packResId == -1 ? null : packResId;
    }

    public boolean hasPack() { return packResId != -1; }
}
