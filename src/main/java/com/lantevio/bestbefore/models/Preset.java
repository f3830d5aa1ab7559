/*
 * Holds one preset's settings, and each value is set and read through a plain accessor pair with
 * no checks or conversion. The fields marked transient are the local ids, order, update stamp and
 * picture; serializers that honor that modifier leave them out. The other fields stay in, among
 * them the uuid strings for category, location and unit. Each of those three links has both a
 * transient long id and a kept uuid string. Each setter writes only one of the pair, so nothing
 * here keeps a pair consistent.
 */
package com.lantevio.bestbefore.models;

public class Preset {
    /**
     * Local key of this preset; transient, so it is absent from any output that skips transient
     * fields.
     */
    private transient long idPreset;
    private int dBE;
    private transient long catId;
    private String iCl;
    private transient int isUpd;
    /**
     * isD, nBB and opI are plain ints with no range check, so any value set is returned unchanged.
     */
    private int isD;
    private transient long locId;
    private int nBB;
    private transient long unitId;
    private int opI;
    private String nm;

    public long getCategoryId() {
        return catId;
    }

    public String getIconColor() {
        return iCl;
    }

    public long getIdPreset() {
        return idPreset;
    }

    public int getIsDeleted() {
        return isD;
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

    /**
     * These are ordinary instance fields declared among the accessors. order, updAt and pic are
     * transient like the ids above, while srI below is kept.
     */
    private transient int order;
    private transient int updAt;
    private transient String pic;
    private int srI;

    public int getOpenIndividually() {
        return opI;
    }

    public int getOrder() {
        return order;
    }

    public String getPicture() {
        return pic;
    }

    public int getSrcInstall() {
        return srI;
    }

    public long getUnitId() {
        return unitId;
    }

    public int getUpdatedAt() {
        return updAt;
    }

    /**
     * Unlike catId, locId and unitId, these four uuid strings are not transient, so a serializer
     * writes them for this preset.
     */
    private String uid;
    private String udC;
    private String udL;
    private String udU;

    public String getUuid() {
        return uid;
    }

    public String getUuidCategory() {
        return udC;
    }

    public String getUuidLocation() {
        return udL;
    }

    public String getUuidUnit() {
        return udU;
    }

    public void setCategoryId(long categoryId) {
        this.catId = categoryId;
    }

    public void setIconColor(String iconColor) {
        this.iCl = iconColor;
    }

    public void setIdPreset(long idPreset) {
        this.idPreset = idPreset;
    }

    public void setIsDeleted(int isDeleted) {
        this.isD = isDeleted;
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

    public void setOpenIndividually(int openIndividually) {
        this.opI = openIndividually;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPicture(String picture) {
        this.pic = picture;
    }

    public void setSrcInstall(int srcInstall) {
        this.srI = srcInstall;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updAt = updatedAt;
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
    public void setUuidUnit(String uuidUnit) {
        this.udU = uuidUnit;
    }

    /**
     * Returns the name directly, so anything that renders a Preset through toString shows its
     * name. The result is null when setName was never called.
     */
    @Override
    public String toString() {
        return nm;
    }
}
