/*
 * LabelledItem backed by an order number and a name, which getPosition and getTitle return. They
 * stay 0 and null until set.
 */
package com.zensalor.checkit.model;

public class OrderedItem extends LabelledItem {

    private int order;
    private String name;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getPosition() {
        return getOrder();
    }

    @Override
    public String getTitle() {
        return getName();
    }
}
