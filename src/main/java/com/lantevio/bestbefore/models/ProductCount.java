/*
 * Carries one product's id together with its category, location and shopping ids. Each is a plain
 * long that is 0 until set. The field id_product is reached through getIdProduct and setIdProduct,
 * and toString gives an empty string.
 */
package com.lantevio.bestbefore.models;

public class ProductCount {

    private long categoryId;
    private long id_product;
    private long locationId;
    private long shoppingId;

    public long getCategoryId() {
        return categoryId;
    }

    public long getIdProduct() {
        return id_product;
    }

    public long getLocationId() {
        return locationId;
    }

    public long getShoppingId() {
        return shoppingId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setIdProduct(long id_product) {
        this.id_product = id_product;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public void setShoppingId(long shoppingId) {
        this.shoppingId = shoppingId;
    }

    @Override
    public String toString() {
        return "";
    }
}
