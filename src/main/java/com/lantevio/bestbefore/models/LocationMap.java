/*
 * Pairs a local location id with its uuid and default flag through plain accessors; toString
 * returns the uuid, so it is null until setUuid has run.
 */
package com.lantevio.bestbefore.models;

public class LocationMap {
    private long idLocation;
    private int isDefault;
    private String uuid;

    public long getIdLocation() {
        return idLocation;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getUuid() {
        return uuid;
    }

    public void setIdLocation(long idLocation) {
        this.idLocation = idLocation;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return uuid;
    }
}
