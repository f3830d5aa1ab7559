/*
 * Holds one category record as plain fields behind getters and setters, with no checks or derived
 * values; each setter stores its argument as given and each getter returns the field. The
 * short-named fields are the non-transient state. picture, pictureThumb, hide, updatedAt,
 * isUpdated and idCategory are transient, so any serializer that honours that modifier skips them.
 * toString returns the name, so a widget or join that relies on toString shows the category name,
 * or null when no name was set.
 */
package com.lantevio.bestbefore.models;

public class Category {

    private String col, nm, tCol, uid;
    private transient String picture, pictureThumb;
    /**
     * These ints are read and written through getIsDefault, getIsNotFood, getSrcInstall and
     * getIsDeleted; the class puts no range on them, so any int set is kept.
     */
    private int iDf, isNF, srI, isD;
    private transient int hide, updatedAt, isUpdated;

    public void setIdCategory(long idCategory) {
        this.idCategory = idCategory;
    }

    /**
     * Declared transient and after its setter; position in the class has no effect, and the field
     * holds 0 until setIdCategory is called.
     */
    private transient long idCategory;

    public String getColor() {
        return col;
    }

    public int getHide() {
        return hide;
    }

    public long getIdCategory() {
        return idCategory;
    }

    public int getIsDefault() {
        return iDf;
    }

    public int getIsDeleted() {
        return isD;
    }

    public int getIsNotFood() {
        return isNF;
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

    public String getPictureThumb() {
        return pictureThumb;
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

    public void setColor(String color) {
        this.col = color;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public void setIsDefault(int isDefault) {
        this.iDf = isDefault;
    }

    public void setIsDeleted(int isDeleted) {
        this.isD = isDeleted;
    }

    public void setIsNotFood(int isNotFood) {
        this.isNF = isNotFood;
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

    public void setPictureThumb(String pictureThumb) {
        this.pictureThumb = pictureThumb;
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

    @Override
    public String toString() {
        return nm;
    }
}
