/*
 * Pairs a local home id with its uuid and default flag through plain accessors only; toString
 * gives the uuid, which is null until setUuid is called.
 */
package com.lantevio.bestbefore.models;

public class HomeMap {
    private long idHome;
    private int isDefault;
    private String uuid;

    public long getIdHome() {
        return idHome;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getUuid() {
        return uuid;
    }

    public void setIdHome(long idHome) {
        this.idHome = idHome;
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
