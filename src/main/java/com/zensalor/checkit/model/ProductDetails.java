/*
 * Summary record passed to ProductDetail's constructor. Six fields each have two setters: packUrl,
 * recommended, tankMixable, recommendationText, packShot and productText. Whichever of the two
 * setters is called last wins.
 */
package com.zensalor.checkit.model;

import java.io.Serializable;

/**
 * Serializable product summary with package-private fields. Recommended and tank-mixable default to false,
 * and the strings start as null. Because no serialVersionUID is declared, changing the fields
 * alters the computed one, and older serialized copies then fail to deserialize.
 */
public class ProductDetails implements Serializable {

    String name;
    String code;
    String recommendationText;
    String packShot;
    boolean recommended;
    boolean tankMixable;
    String productText;
    String packUrl;

    public String getPackUrl() {
        return packUrl;
    }

    /**
     * Writes packUrl, which getPackUrl returns and setPackUrl also writes.
     */
    public void setFrontLabel(String frontLabel) {
        this.packUrl = frontLabel;
    }

    /**
     * Writes recommended, so isRecommended returns the value passed here.
     */
    public void setHidden(boolean hidden) {
        this.recommended = hidden;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes tankMixable, the same field setTankMixable writes.
     */
    public void setFeatured(boolean featured) {
        this.tankMixable = featured;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRecommendationText() {
        return recommendationText;
    }

    /**
     * Writes recommendationText, which getRecommendationText returns and ProductDetail copies.
     */
    public void setImageUrl(String imageUrl) {
        this.recommendationText = imageUrl;
    }

    /**
     * Writes packShot, the same field setPackShot writes; no getter here reads packShot.
     */
    public void setSheetUrl(String sheetUrl) {
        this.packShot = sheetUrl;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public String getProductText() {
        return productText;
    }

    /**
     * Writes productText, the same field setSummary writes.
     */
    public void setText(String text) {
        this.productText = text;
    }

    public void setRecommendationText(String recommendationText) {
        this.recommendationText = recommendationText;
    }

    public void setTankMixable(boolean tankMixable) {
        this.tankMixable = tankMixable;
    }

    public void setPackShot(String packShot) {
        this.packShot = packShot;
    }

    public void setPackUrl(String packUrl) {
        this.packUrl = packUrl;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setSummary(String summary) {
        this.productText = summary;
    }
}
