/*
 * Holds one home record with name, color, uuid and int flags, reached through plain getters and
 * setters that store values unchanged. isSelected, isUpdated, updatedAt and idHome are transient,
 * so a serializer that honours the modifier sees only the name, color, uuid and the three
 * short-named flags. toString returns the name, which is what list widgets relying on toString
 * display.
 */
package com.lantevio.bestbefore.models;

public class Home {

    private String nm, col, uid;
    private int iDf, isD, srI;
    /**
     * isSelected and isUpdated are ints with no range check; any int passed to their setters is
     * kept.
     */
    private transient int isSelected, isUpdated, updatedAt;
    private transient long idHome;

    public String getColor() {
        return col;
    }

    public long getIdHome() {
        return idHome;
    }

    public int getIsDefault() {
        return iDf;
    }

    public int getIsDeleted() {
        return isD;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public int getIsUpdated() {
        return isUpdated;
    }

    public String getName() {
        return nm;
    }

    public int getSrcInstall() {
        return srI;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public String getUuid() {
        return uid;
    }

    public void setColor(String color) {
        this.col = color;
    }

    public void setIdHome(long idHome) {
        this.idHome = idHome;
    }

    public void setIsDefault(int isDefault) {
        this.iDf = isDefault;
    }

    public void setIsDeleted(int isDeleted) {
        this.isD = isDeleted;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public void setIsUpdated(int isUpdated) {
        this.isUpdated = isUpdated;
    }

    public void setName(String name) {
        this.nm = name;
    }

    public void setSrcInstall(int srcInstall) {
        this.srI = srcInstall;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUuid(String uuid) {
        this.uid = uuid;
    }

    @Override
    public String toString() {
        return nm;
    }
}
