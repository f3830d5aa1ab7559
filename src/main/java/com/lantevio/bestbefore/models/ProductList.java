/*
 * A product row bundling dates, quantities, price, status, icon, picture name, user details and
 * two free text strings. It extends AttributeComparator, so it must supply compare and
 * getAttributeToSearch. No field is transient, and every setter stores its argument with no check,
 * so callers must supply consistent values. qtyToDisplay is kept apart from the numeric qty and is
 * not updated when setQty runs, so the caller must refresh both. toString returns an empty string,
 * so this type gives no readable text on its own.
 */
package com.lantevio.bestbefore.models;

import app.adapter.AttributeComparator;

public class ProductList extends AttributeComparator {
    private int buy;
    private long categoryId;
    /**
     * All four dates are strings stored as given. dateProduction has no counterpart in Product.
     */
    private String dateBuy;
    private String dateExpiry;
    private String dateOpen;
    private String dateProduction;
    private String iconColor;
    /**
     * The field is named id_product but is reached through getIdProduct and setIdProduct.
     */
    private long id_product;
    private String info;
    private long locationId;
    private String name;
    private int nbDaysBeforeExpiry;
    private int noBestBefore;
    private String pictureName;
    private double price;
    /**
     * qty and qty_start are doubles, so fractional amounts survive. qty_start is read and written
     * through getQtyStart and setQtyStart.
     */
    private double qty;
    private double qty_start;
    /**
     * Plain text that is independent of qty; setQty does not change it.
     */
    private String qtyToDisplay;
    private long shoppingId;
    private int status;
    private long unitId;
    /**
     * userName and userServerId describe a user next to the product; this class only stores and
     * returns them.
     */
    private String userName;
    private long userServerId;

    @Override
    public int compare(Object first, Object second) {
        return 0;
    }

    @Override
    public String getAttributeToSearch() {
        return null;
    }

    public int getBuy() {
        return buy;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getDateBuy() {
        return dateBuy;
    }

    public String getDateExpiry() {
        return dateExpiry;
    }

    public String getDateOpen() {
        return dateOpen;
    }

    public String getDateProduction() {
        return dateProduction;
    }

    public String getIconColor() {
        return iconColor;
    }

    public long getIdProduct() {
        return id_product;
    }

    public String getInfo() {
        return info;
    }

    public long getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public int getNbDaysBeforeExpiry() {
        return nbDaysBeforeExpiry;
    }

    public int getNoBestBefore() {
        return noBestBefore;
    }

    public String getPictureName() {
        return pictureName;
    }

    public double getPrice() {
        return price;
    }

    public double getQty() {
        return qty;
    }

    public double getQtyStart() {
        return qty_start;
    }

    public String getQtyToDisplay() {
        return qtyToDisplay;
    }

    public int getQty_old() {
        return noBestBefore;
    }

    public int getQty_start_old() {
        return status;
    }

    public long getShoppingId() {
        return shoppingId;
    }

    public int getStatus() {
        return status;
    }

    public long getUnitId() {
        return unitId;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserServerId() {
        return userServerId;
    }

    public void setBuy(int buy) {
        this.buy = buy;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setDateBuy(String dateBuy) {
        this.dateBuy = dateBuy;
    }

    public void setDateExpiry(String dateExpiry) {
        this.dateExpiry = dateExpiry;
    }

    public void setDateOpen(String dateOpen) {
        this.dateOpen = dateOpen;
    }

    public void setDateProduction(String dateProduction) {
        this.dateProduction = dateProduction;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public void setIdProduct(long id_product) {
        this.id_product = id_product;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNbDaysBeforeExpiry(int nbDaysBeforeExpiry) {
        this.nbDaysBeforeExpiry = nbDaysBeforeExpiry;
    }

    public void setNoBestBefore(int noBestBefore) {
        this.noBestBefore = noBestBefore;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setQtyStart(double qty_start) {
        this.qty_start = qty_start;
    }

    public void setQtyToDisplay(String qtyToDisplay) {
        this.qtyToDisplay = qtyToDisplay;
    }

    public void setQty_old(int noBestBefore) {
        this.noBestBefore = noBestBefore;
    }

    public void setQty_start_old(int status) {
        this.status = status;
    }

    public void setShoppingId(long shoppingId) {
        this.shoppingId = shoppingId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    /**
     * An empty string, so any place that takes text from toString shows nothing for this row.
     */
    @Override
    public String toString() {
        return "";
    }
}
