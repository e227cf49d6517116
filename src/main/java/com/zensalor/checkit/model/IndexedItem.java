/*
 * LabelledItem backed by an int index and a text string. getPosition returns the index and
 * getTitle the text, which are 0 and null until set.
 */
package com.zensalor.checkit.model;

public class IndexedItem extends LabelledItem {

    int index;
    String text;

    public int getIndex() {
        return index;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getPosition() {
        return getIndex();
    }

    @Override
    public String getTitle() {
        return getText();
    }
}
