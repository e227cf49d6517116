package com.zensalor.checkit.model;

import java.io.Serializable;

/**
 * Serializable product summary with package-private fields. Hidden and featured default to false,
 * and the strings start as null. Because no serialVersionUID is declared, changing the fields
 * alters the computed one, and older serialized copies then fail to deserialize.
 */
public class ProductDetails implements Serializable {

    String name;
    String code;
    String imageUrl;
    String sheetUrl;
    boolean hidden;
    boolean featured;
    String summary;
    String frontLabel;

    public String getFrontLabel() {
        return frontLabel;
    }

    public void setFrontLabel(String frontLabel) {
        this.frontLabel = frontLabel;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSheetUrl(String sheetUrl) {
        this.sheetUrl = sheetUrl;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getSummary() {
        return summary;
    }

    public void setText(String text) {
        this.summary = text;
    }

    public void setRecommendationText(String recommendationText) {
        this.imageUrl = recommendationText;
    }

    public void setTankMixable(boolean tankMixable) {
        this.featured = tankMixable;
    }

    public void setPackShot(String packShot) {
        this.sheetUrl = packShot;
    }

    public void setPackUrl(String packUrl) {
        this.frontLabel = packUrl;
    }

    /**
     * A recommended product is the hidden kind, which goes to the optimal list.
     */
    public void setRecommended(boolean recommended) {
        this.hidden = recommended;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
