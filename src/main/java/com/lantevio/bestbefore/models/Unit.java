/*
 * Holds nine values for one unit behind getter and setter pairs. nm, uid, iDf, isD and srI are
 * plain fields, while isUpd, idUnit, pic and updAt are transient and stay only on the in-memory
 * object under serializers that skip transient fields. toString returns nm.
 */
package com.lantevio.bestbefore.models;

@SuppressWarnings("SpellCheckingInspection")
public class Unit {
    private String nm;
    private String uid;
    private int iDf;
    private int isD;
    private transient int isUpd;
    private int srI;
    /**
     * idUnit is transient while uid is not, so an object read back from serialized form has idUnit
     * 0 until setIdUnit runs.
     */
    private transient long idUnit;
    private transient String pic;
    private transient int updAt;


    /**
     * The body is empty, so fields keep Java defaults: 0 for numbers and null for strings.
     */
    public Unit() {

    }

    public long getIdUnit() {
        return idUnit;
    }

    public int getIsDefault() {
        return iDf;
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

    public String getPicture() {
        return pic;
    }

    public int getSrcInstall() {
        return srI;
    }

    public int getUpdatedAt() {
        return updAt;
    }

    public String getUuid() {
        return uid;
    }

    public void setIdUnit(long idUnit) {
        this.idUnit = idUnit;
    }

    public void setIsDefault(int isDefault) {
        this.iDf = isDefault;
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

    public void setPicture(String picture) {
        this.pic = picture;
    }

    public void setSrcInstall(int srcInstall) {
        this.srI = srcInstall;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updAt = updatedAt;
    }

    public void setUuid(String uuid) {
        this.uid = uuid;
    }

    @Override
    public String toString() {
        return nm;
    }
}
