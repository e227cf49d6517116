package com.zensalor.checkit.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * Serializable measurement entry. Amount and precision default to 0, and the strings, including
 * range, stay null until set. With no declared serialVersionUID, any change to the fields alters
 * the computed one.
 */
public class MeasureRecord implements Serializable {

    private int amount;
    private int precision;
    private String unit;
    private String label;
    private String code;
    private String range;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getRange() {
        return range;
    }

    public int getPrecision() {
        return precision;
    }

    /**
     * Makes this record's language, with its country code, the default locale.
     */
    public void applyLanguage() {
        Locale.setDefault(new Locale(code.toLowerCase(), label.toUpperCase()));
    }
}
