package com.zensalor.checkit.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * Serializable row of the CountryCode table. The id and user group id default to 0, and the
 * strings, including the product set code, stay null until set. With no declared
 * serialVersionUID, any change to the fields alters the computed one.
 */
public class MeasureRecord implements Serializable {

    private int id;
    private int userGroupId;
    private String name;
    private String countryCode;
    private String languageCode;
    private String productSetCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUserGroupId(int userGroupId) {
        this.userGroupId = userGroupId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setProductSetCode(String productSetCode) {
        this.productSetCode = productSetCode;
    }

    public String getProductSetCode() {
        return productSetCode;
    }

    public int getUserGroupId() {
        return userGroupId;
    }

    /**
     * Makes this record's language, with its country code, the default locale.
     */
    public void applyLanguage() {
        Locale.setDefault(new Locale(languageCode.toLowerCase(), countryCode.toUpperCase()));
    }
}
