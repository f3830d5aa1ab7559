/*
 * Groups lists of categories, homes, locations, shoppings and units in one object, each reached
 * through a plain getter and setter. The setters keep the caller's list reference as is, so later
 * edits to that list are visible here, and a list never set is returned as null.
 */
package com.lantevio.bestbefore.models;

import java.util.List;

public class ObjUtil {

    private List<Category> category;
    private List<Home> home;
    private List<Location> location;
    private List<Shopping> shopping;
    private List<Unit> unit;

    public List<Category> getCategory() {
        return category;
    }

    public List<Home> getHome() {
        return home;
    }

    public List<Location> getLocation() {
        return location;
    }

    public List<Shopping> getShopping() {
        return shopping;
    }

    public List<Unit> getUnit() {
        return unit;
    }

    public void setCategory(List<Category> category) {
        this.category = category;
    }

    public void setHome(List<Home> home) {
        this.home = home;
    }

    public void setLocation(List<Location> location) {
        this.location = location;
    }

    public void setShopping(List<Shopping> shopping) {
        this.shopping = shopping;
    }

    public void setUnit(List<Unit> unit) {
        this.unit = unit;
    }
}
