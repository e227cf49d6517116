/*
 * Common view of an item as a numeric position plus a display title.
 */
package com.zensalor.checkit.model;

public abstract class LabelledItem {

    public abstract int getPosition();

    public abstract String getTitle();
}
