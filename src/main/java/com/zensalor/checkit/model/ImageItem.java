/*
 * Derives its key from the id, so id 42 gives "42.jpg" whatever setKey stored.
 */
package com.zensalor.checkit.model;

public class ImageItem extends BaseItem {

    int index;

    @Override
    public String getKey() {
        return getId() + ".jpg";
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
