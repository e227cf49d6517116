/*
 * LabelledItem backed by a rank and a label, which getPosition and getTitle return. They stay 0
 * and null until set.
 */
package com.zensalor.checkit.model;

public class RankedItem extends LabelledItem {

    int rank;
    String label;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int getPosition() {
        return getRank();
    }

    @Override
    public String getTitle() {
        return getLabel();
    }

}
