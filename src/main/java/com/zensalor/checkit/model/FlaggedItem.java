package com.zensalor.checkit.model;

/**
 * BaseItem that adds a crop code and a flag, which default to 0 and false.
 */
public class FlaggedItem extends BaseItem {

    private int cropCode;
    private boolean flagged;

    public void setCropCode(int cropCode) {
        this.cropCode = cropCode;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public int getCropCode() {
        return cropCode;
    }

}
