/*
 * Groups five lists, holding category, home, location, shopping and unit map objects, into one
 * holder. Each getter returns the same list object that was last passed to its setter, so changes
 * made through either reference show in both. Each getter returns null until its setter has run.
 */
package com.lantevio.bestbefore.models;

import java.util.List;

public class ObjUtilMap {
    private List<CategoryMap> category;
    private List<HomeMap> home;
    private List<LocationMap> location;
    private List<ShoppingMap> shopping;
    private List<UnitMap> unit;

    public List<CategoryMap> getCategory() {
        return category;
    }

    public List<HomeMap> getHome() {
        return home;
    }

    public List<LocationMap> getLocation() {
        return location;
    }

    public List<ShoppingMap> getShopping() {
        return shopping;
    }

    public List<UnitMap> getUnit() {
        return unit;
    }

    public void setCategory(List<CategoryMap> category) {
        this.category = category;
    }

    public void setHome(List<HomeMap> home) {
        this.home = home;
    }

    public void setLocation(List<LocationMap> location) {
        this.location = location;
    }

    public void setShopping(List<ShoppingMap> shopping) {
        this.shopping = shopping;
    }

    public void setUnit(List<UnitMap> unit) {
        this.unit = unit;
    }
}
