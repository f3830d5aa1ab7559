/*
 * A slim product record. Name, quantity, buy value, status, deletion marker and user server id are
 * kept. The local ids, purchase date and update stamp are transient. Among the kept fields, the
 * uuid and the shopping uuid are what a serializer writes to link the item and its shopping entry.
 * Accessors pass values in and out unchanged, and toString returns an empty string.
 */
package com.lantevio.bestbefore.models;

public class ProductListShared {
    private transient long idProduct;
    private int buy;
    /**
     * Unlike in Product, where dtB is kept, the buy date here is transient and stays out of
     * serialized output.
     */
    private transient String dtB;
    private int isD;
    private transient int isUpd;
    private String nm;
    private transient long shpId;
    private int st;
    private double qt;
    private transient int updAt;
    private long uSid;
    private String uid;
    private String udS;

    public int getBuy() {
        return buy;
    }

    public String getDateBuy() {
        return dtB;
    }

    public long getIdProduct() {
        return idProduct;
    }

    public int getIsDeleted() {
        return isD;
    }

    public int getIsUpdated() {
        return isUpd;
    }

    public String getName() {
        return nm;
    }

    public double getQty() {
        return qt;
    }

    public long getShoppingId() {
        return shpId;
    }

    public int getStatus() {
        return st;
    }

    public int getUpdatedAt() {
        return updAt;
    }

    public long getUserServerId() {
        return uSid;
    }

    public String getUuid() {
        return uid;
    }

    public String getUuidShopping() {
        return udS;
    }

    public void setBuy(int buy) {
        this.buy = buy;
    }

    /**
     * The parameter is named date_buy, but the value is stored in dtB and read back by getDateBuy.
     */
    public void setDateBuy(String date_buy) {
        this.dtB = date_buy;
    }

    public void setIdProduct(long id_product) {
        this.idProduct = id_product;
    }

    public void setIsDeleted(int isDeleted) {
        this.isD = isDeleted;
    }

    public void setIsUpdated(int isUpdated) {
        this.isUpd = isUpdated;
    }

    public void setName(String name) {
        this.nm = name;
    }

    public void setQty(double qty) {
        this.qt = qty;
    }

    public void setShoppingId(long shoppingId) {
        this.shpId = shoppingId;
    }

    public void setStatus(int status) {
        this.st = status;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updAt = updatedAt;
    }

    public void setUserServerId(long userServerId) {
        this.uSid = userServerId;
    }

    public void setUuid(String uuid) {
        this.uid = uuid;
    }

    public void setUuidShopping(String uuidShopping) {
        this.udS = uuidShopping;
    }

    @Override
    public String toString() {
        return "";
    }
}
