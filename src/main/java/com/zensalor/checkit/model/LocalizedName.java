package com.zensalor.checkit.model;

/**
 * Pairs an English name with its local-language form. Either one stays null until set.
 */
public class LocalizedName {

    private String english;
    private String local;

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }
}
