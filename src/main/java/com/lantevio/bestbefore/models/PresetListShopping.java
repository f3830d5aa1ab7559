/*
 * A preset view with the same ids, name, icon color and picture as PresetList. It adds the expiry
 * day count and the noBestBefore and openIndividually ints. Every accessor is a direct read or
 * write with no validation. It does not extend PresetList, so the shared fields are declared
 * again, and code written for one type cannot take the other.
 */
package com.lantevio.bestbefore.models;

public class PresetListShopping {
    private long categoryId;
    private String iconColor;
    private long idPreset;
    private long locationId;
    private String name;
    /**
     * The day count is stored as given; zero and negative values pass through unchanged.
     */
    private int nbDaysBeforeExpiry;
    /**
     * Kept as ints rather than booleans, so any int set is returned unchanged.
     */
    private int noBestBefore;
    private int openIndividually;
    private String picture;
    private long unitId;

    public long getCategoryId() {
        return categoryId;
    }

    public String getIconColor() {
        return iconColor;
    }

    public long getIdPreset() {
        return idPreset;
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

    public int getOpenIndividually() {
        return openIndividually;
    }

    public String getPicture() {
        return picture;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public void setIdPreset(long idPreset) {
        this.idPreset = idPreset;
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

    public void setOpenIndividually(int openIndividually) {
        this.openIndividually = openIndividually;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    /**
     * Returns the name, or null when no name was set.
     */
    @Override
    public String toString() {
        return name;
    }
}
