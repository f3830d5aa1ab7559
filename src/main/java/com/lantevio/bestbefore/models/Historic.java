/*
 * Holds one history entry for a product: action, date, source and destination quantities, deletion
 * flag, uuids, and the product and user it belongs to. Fields are reached only through plain
 * getters and setters, with no validation. dt, uid, udP, qtS, qtD, ac, isD and uSid are
 * non-transient. userName, isUpdated, updatedAt, idHistoric and productId are transient. toString
 * returns the date string.
 */
package com.lantevio.bestbefore.models;

public class Historic {

    private String dt, uid, udP;
    /**
     * Quantities are doubles, so fractional amounts are kept, and the setters store any value,
     * negatives included.
     */
    private double qtS, qtD;
    private int ac, isD;
    private transient String userName;
    private transient int isUpdated, updatedAt;
    /**
     * productId is the numeric product link and udP the product uuid; nothing here keeps the two
     * in agreement, so setting one leaves the other as it was.
     */
    private transient long idHistoric, productId;

    public int getAction() {
        return ac;
    }

    public String getDate() {
        return dt;
    }

    public long getIdHistoric() {
        return idHistoric;
    }

    public int getIsDeleted() {
        return isD;
    }

    public int getIsUpdated() {
        return isUpdated;
    }

    public long getProductId() {
        return productId;
    }

    public double getQtyDest() {
        return qtD;
    }

    public double getQtySrc() {
        return qtS;
    }

    public int getQty_old() {
        return ac;
    }

    public int getQty_start_old() {
        return isD;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserServerId() {
        return uSid;
    }

    public String getUuid() {
        return uid;
    }

    public String getUuidProduct() {
        return udP;
    }

    public void setAction(int action) {
        this.ac = action;
    }

    public void setDate(String date) {
        this.dt = date;
    }

    public void setIdHistoric(long idHistoric) {
        this.idHistoric = idHistoric;
    }

    public void setIsDeleted(int isDeleted) {
        this.isD = isDeleted;
    }

    public void setIsUpdated(int isUpdated) {
        this.isUpdated = isUpdated;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setQtyDest(double qtyDest) {
        this.qtD = qtyDest;
    }

    public void setQtySrc(double qtySrc) {
        this.qtS = qtySrc;
    }

    public void setQty_old(int action) {
        this.ac = action;
    }

    public void setQty_start_old(int isDeleted) {
        this.isD = isDeleted;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserServerId(long userServerId) {
        this.uSid = userServerId;
    }

    public void setUuid(String uuid) {
        this.uid = uuid;
    }

    public void setUuidProduct(String uuidProduct) {
        this.udP = uuidProduct;
    }

    /**
     * Declared at the bottom of the class, yet not transient, unlike the other ids.
     */
    private long uSid;

    public String toString() {
        return dt;
    }
}
