/*
 * Holds one storage location that belongs to a home, linked both by the numeric homeId and by the
 * uuid udH. Access is through plain getters and setters with no checks. hide, isUpdated,
 * updatedAt, homeId, picture and idLocation are transient, some of them declared further down the
 * class; the short-named fields form the rest of the state. toString returns the name.
 */
package com.lantevio.bestbefore.models;

public class Location {

    /**
     * udH is the home uuid read by getUuidHome; nothing in this class keeps it consistent with
     * homeId, so changing one leaves the other as it was.
     */
    private String nm, col, tCol, udH, uid;
    private int iDf, isD, srI;
    private transient int hide, isUpdated, updatedAt;

    public long getHomeId() {
        return homeId;
    }

    private transient long homeId;

    public String getColor() {
        return col;
    }

    public int getHide() {
        return hide;
    }

    public long getIdLocation() {
        return idLocation;
    }

    public int getIsDefault() {
        return iDf;
    }

    public int getIsDeleted() {
        return isD;
    }

    public int getIsUpdated() {
        return isUpdated;
    }

    public String getName() {
        return nm;
    }

    public String getPicture() {
        return picture;
    }

    public int getSrcInstall() {
        return srI;
    }

    public String getTextColor() {
        return tCol;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public String getUuid() {
        return uid;
    }

    public String getUuidHome() {
        return udH;
    }

    public void setColor(String color) {
        this.col = color;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public void setIdLocation(long idLocation) {
        this.idLocation = idLocation;
    }

    public void setIsDefault(int isDefault) {
        this.iDf = isDefault;
    }

    public void setIsDeleted(int isDeleted) {
        this.isD = isDeleted;
    }

    public void setIsUpdated(int isUpdated) {
        this.isUpdated = isUpdated;
    }

    public void setName(String name) {
        this.nm = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setSrcInstall(int srcInstall) {
        this.srI = srcInstall;
    }

    public void setTextColor(String textColor) {
        this.tCol = textColor;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUuid(String uuid) {
        this.uid = uuid;
    }

    public void setUuidHome(String uuidHome) {
        this.udH = uuidHome;
    }

    /**
     * Declared after the methods but transient like the fields at the top; neither field has an
     * initializer, so both start at their default values, null and 0.
     */
    private transient String picture;
    private transient long idLocation;

    @Override
    public String toString() {
        return nm;
    }
}
