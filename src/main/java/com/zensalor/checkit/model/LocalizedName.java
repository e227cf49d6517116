package com.zensalor.checkit.model;

/**
 * A photo's credit: its copyright and its photographer. Either one stays null until set.
 */
public class LocalizedName {

    private String copyright;
    private String photographer;

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getPhotographer() {
        return photographer;
    }

    public void setPhotographer(String photographer) {
        this.photographer = photographer;
    }
}
