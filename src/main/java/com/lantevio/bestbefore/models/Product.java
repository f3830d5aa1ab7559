/*
 * Holds the full state of one stored product: dates, quantities, price, status, notification
 * settings and the links to category, location, shopping entry and unit. Each getter returns its
 * field and each setter replaces it, with no parsing, range check or derived value, so any rule on
 * these values must be kept by callers. The transient fields (local long ids, notification
 * settings, picture name and update stamp) stay out of serialized output. The uuid strings and the
 * user server id are kept. toString yields an empty string.
 */
package com.lantevio.bestbefore.models;

public class Product {
    private int buy;
    private transient long catId;
    private String cmt;
    /**
     * The three dates are raw strings. Nothing here parses or checks their format, so comparing or
     * sorting them depends on the format callers write.
     */
    private String dtB;
    private String dtE;
    private String dtO;
    private String iCl;
    private transient long idProduct;
    private transient int isUpd;
    private int isD;
    private transient long locId;
    private String nm;
    private transient String picName;
    /**
     * qt is read by getQty and qtS by getQtyStart. Both are doubles, so fractional amounts are
     * allowed, and no check here ties one to the other.
     */
    private double qt;
    private transient long shpId;
    private double qtS;
    private int st;
    private transient long untId;
    private transient int ntExp;
    private transient int ntOpen;

    /**
     * Reads ntExpNbDays, which is declared further down; Java lets a method use a field declared
     * later in the class.
     */
    public int getNotificationExpiryNbDays() {
        return ntExpNbDays;
    }

    public int getNotificationOpenNbDays() {
        return ntOpNbDays;
    }

    /**
     * Day counts that sit beside the ntExp and ntOpen settings above; all four are transient.
     */
    private transient int ntExpNbDays;
    private transient int ntOpNbDays;
    private int iUPri;
    private int dBE;
    private int nBB;
    private transient int updAt;
    private int opI;
    /**
     * Stored as a double, so adding many prices can carry binary rounding error. iUPri is a
     * separate int set through setIsUnitPrice.
     */
    private double pri;
    /**
     * Not transient, unlike the local ids, so it is written out with the record.
     */
    private long uSid;
    private String uid;
    private String udC;
    private String udL;
    private String udS;
    private String udU;

    public int getBuy() {
        return buy;
    }

    public long getCategoryId() {
        return catId;
    }

    public String getComment() {
        return cmt;
    }

    public String getDateBuy() {
        return dtB;
    }

    public String getDateExpiry() {
        return dtE;
    }

    public String getDateOpen() {
        return dtO;
    }

    public String getIconColor() {
        return iCl;
    }

    public long getIdProduct() {
        return idProduct;
    }

    public int getIsDeleted() {
        return isD;
    }

    public int getIsUnitPrice() {
        return iUPri;
    }

    public int getIsUpdated() {
        return isUpd;
    }

    public long getLocationId() {
        return locId;
    }

    public String getName() {
        return nm;
    }

    public int getNbDaysBeforeExpiry() {
        return dBE;
    }

    public int getNoBestBefore() {
        return nBB;
    }

    public int getNotificationExpiry() {
        return ntExp;
    }

    public int getNotificationOpen() {
        return ntOpen;
    }

    public int getOpenIndividually() {
        return opI;
    }

    public String getPictureName() {
        return picName;
    }

    public double getPrice() {
        return pri;
    }

    public double getQty() {
        return qt;
    }

    public double getQtyStart() {
        return qtS;
    }

    public long getShoppingId() {
        return shpId;
    }

    public int getStatus() {
        return st;
    }

    public long getUnitId() {
        return untId;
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

    public String getUuidCategory() {
        return udC;
    }

    public String getUuidLocation() {
        return udL;
    }

    public String getUuidShopping() {
        return udS;
    }

    public String getUuidUnit() {
        return udU;
    }

    public void setBuy(int buy) {
        this.buy = buy;
    }

    public void setCategoryId(long categoryId) {
        this.catId = categoryId;
    }

    public void setComment(String comment) {
        this.cmt = comment;
    }

    public void setDateBuy(String dateBuy) {
        this.dtB = dateBuy;
    }

    public void setDateExpiry(String dateExpiry) {
        this.dtE = dateExpiry;
    }

    public void setDateOpen(String dateOpen) {
        this.dtO = dateOpen;
    }

    public void setIconColor(String iconColor) {
        this.iCl = iconColor;
    }

    public void setIdProduct(long idProduct) {
        this.idProduct = idProduct;
    }

    public void setIsDeleted(int isDeleted) {
        this.isD = isDeleted;
    }

    public void setIsUnitPrice(int isUnitPrice) {
        this.iUPri = isUnitPrice;
    }

    public void setIsUpdated(int isUpdated) {
        this.isUpd = isUpdated;
    }

    public void setLocationId(long locationId) {
        this.locId = locationId;
    }

    public void setName(String name) {
        this.nm = name;
    }

    public void setNbDaysBeforeExpiry(int nbDaysBeforeExpiry) {
        this.dBE = nbDaysBeforeExpiry;
    }

    public void setNoBestBefore(int noBestBefore) {
        this.nBB = noBestBefore;
    }

    public void setNotificationExpiry(int notificationExpiry) {
        this.ntExp = notificationExpiry;
    }

    public void setNotificationExpiryNbDays(int notificationExpiryNbDays) {
        this.ntExpNbDays = notificationExpiryNbDays;
    }

    public void setNotificationOpen(int notificationOpen) {
        this.ntOpen = notificationOpen;
    }

    public void setNotificationOpenNbDays(int notificationOpenNbDays) {
        this.ntOpNbDays = notificationOpenNbDays;
    }

    public void setOpenIndividually(int openIndividually) {
        this.opI = openIndividually;
    }

    public void setPictureName(String pictureName) {
        this.picName = pictureName;
    }

    public void setPrice(double price) {
        this.pri = price;
    }

    public void setQty(double qty) {
        this.qt = qty;
    }

    public void setQtyStart(double qtyStart) {
        this.qtS = qtyStart;
    }

    public void setShoppingId(long shoppingId) {
        this.shpId = shoppingId;
    }

    public void setStatus(int status) {
        this.st = status;
    }

    public void setUnitId(long unitId) {
        this.untId = unitId;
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
    public void setUuidCategory(String uuidCategory) {
        this.udC = uuidCategory;
    }
    public void setUuidLocation(String uuidLocation) {
        this.udL = uuidLocation;
    }
    public void setUuidShopping(String uuidShopping) {
        this.udS = uuidShopping;
    }
    public void setUuidUnit(String uuidUnit) {
        this.udU = uuidUnit;
    }

    /**
     * Returns an empty string rather than the name, unlike Preset, so a Product shown through
     * toString appears blank.
     */
    @Override
    public String toString() {
        return "";
    }
}
