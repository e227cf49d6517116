/*
 * LabelledItem backed by a score and a label; getPosition returns the score and getTitle the
 * label, which stay 0 and null until set.
 */
package com.zensalor.checkit.model;

public class ScoredItem extends LabelledItem {

    private int score;
    private String label;

    public int getScore() {
        return score;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int getPosition() {
        return getScore();
    }

    @Override
    public String getTitle() {
        return getLabel();
    }
}
