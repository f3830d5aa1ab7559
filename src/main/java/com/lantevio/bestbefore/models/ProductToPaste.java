/*
 * Pairs a name and a quantity with a selection state. The boolean is written through setSelected
 * and read through getIsSelected, and it is false until set. toString returns an empty string.
 */
package com.lantevio.bestbefore.models;

public class ProductToPaste {

    private boolean isSelected;
    private String name;
    private double qty;

    public boolean getIsSelected() {
        return isSelected;
    }

    public String getName() {
        return name;
    }

    public double getQty() {
        return qty;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        return "";
    }
}
