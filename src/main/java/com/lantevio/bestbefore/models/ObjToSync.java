/*
 * Gathers lists of homes, locations, categories, units, shoppings, products, shared-list products,
 * historic entries and presets into one object. It also holds a single Shopping in lsh. Each
 * setter stores the reference as given and each getter returns it, with no copying or null checks,
 * so a field never set stays null. Nothing here links a product to its location, category or unit;
 * the lists are independent.
 */
package com.lantevio.bestbefore.models;

import java.util.List;

public class ObjToSync {
    private List<Home> hm;
    private List<Location> lc;
    private List<Category> ct;
    private List<Unit> ut;
    private List<Shopping> sp;

    /**
     * Stores a single Shopping, while setShopping takes a whole list; lsh and sp are separate
     * fields and setting one leaves the other unchanged.
     */
    public void setListShopping(Shopping listShopping) {
        this.lsh = listShopping;
    }

    private List<Product> pd;
    private List<ProductListShared> prdlsh;
    private List<Historic> ht;

    public Shopping getListShopping() {
        return lsh;
    }

    private List<Preset> pt;
    private Shopping lsh;


    public List<Category> getCategory() {
        return ct;
    }

    public List<Historic> getHistoric() {
        return ht;
    }

    public List<Home> getHome() {
        return hm;
    }

    public List<Location> getLocation() {
        return lc;
    }

    public List<Preset> getPreset() {
        return pt;
    }

    public List<Product> getProduct() {
        return pd;
    }

    public List<ProductListShared> getProductListShared() {
        return prdlsh;
    }

    public List<Shopping> getShopping() {
        return sp;
    }

    public List<Unit> getUnit() {
        return ut;
    }

    public void setCategory(List<Category> category) {
        this.ct = category;
    }

    public void setHistoric(List<Historic> historic) {
        this.ht = historic;
    }

    public void setHome(List<Home> home) {
        this.hm = home;
    }

    public void setLocation(List<Location> location) {
        this.lc = location;
    }

    public void setPreset(List<Preset> preset) {
        this.pt = preset;
    }

    public void setProduct(List<Product> product) {
        this.pd = product;
    }

    public void setProductListShared(List<ProductListShared> productListShared) {
        this.prdlsh = productListShared;
    }

    public void setShopping(List<Shopping> shopping) {
        this.sp = shopping;
    }

    public void setUnit(List<Unit> unit) {
        this.ut = unit;
    }
}
