package com.zensalor.checkit.model;

/**
 * BaseItem that adds a level and a flag, which default to 0 and false.
 */
public class FlaggedItem extends BaseItem {

    private int level;
    private boolean flagged;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public int getLevel() {
        return level;
    }

}
