/*
 * Pairs a local category id with its uuid and default flag, with no logic beyond field access;
 * toString yields the uuid, or null when it was never set.
 */
package com.lantevio.bestbefore.models;

public class CategoryMap {
    private long idCategory;
    private int isDefault;
    private String uuid;

    public long getIdCategory() {
        return idCategory;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getUuid() {
        return uuid;
    }

    public void setIdCategory(long idCategory) {
        this.idCategory = idCategory;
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
