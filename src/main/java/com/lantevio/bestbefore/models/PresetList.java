/*
 * A trimmed preset view with only its ids, name, icon color and picture, each read and written
 * through a plain accessor. No field is transient, so all seven stay in serialized output. The
 * long ids default to 0 and the strings to null until set.
 */
package com.lantevio.bestbefore.models;

public class PresetList {
    private long categoryId;
    private String iconColor;
    private long idPreset;
    private long locationId;
    private String name;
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

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    /**
     * Display text is the name, or null if no name was set, because toString is what renders the
     * object as text.
     */
    @Override
    public String toString() {
        return name;
    }
}
