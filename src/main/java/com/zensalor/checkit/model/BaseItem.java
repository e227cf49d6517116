/*
 * Mutable holder of a string key, an int id and a name, which start as null, 0 and null;
 * subclasses such as ImageItem may compute the key instead of storing it.
 */
package com.zensalor.checkit.model;

public class BaseItem {

    private String key;
    private int id;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
