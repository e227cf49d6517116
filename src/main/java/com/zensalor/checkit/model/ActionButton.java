/*
 * Pairs a button label with the Runnable to run; both are fixed by the only constructor, which
 * always replaces the "BUTTON TEXT" default, and are only read back afterwards.
 */
package com.zensalor.checkit.model;

public class ActionButton {
    private String label = "BUTTON TEXT";
    private Runnable action;

    public ActionButton(String label, Runnable action) {
        this.label = label;
        this.action = action;
    }

    public String getLabel() {
        return label;
    }

    public Runnable getAction() {
        return action;
    }

}
