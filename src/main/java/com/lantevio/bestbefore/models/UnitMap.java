/*
 * Pairs a uuid with isDefault and idUnit behind getters and setters, and none of these fields is
 * transient. toString returns the uuid.
 */
package com.lantevio.bestbefore.models;

@SuppressWarnings("SpellCheckingInspection")
public class UnitMap {
    private String uuid;
    private int isDefault;
    /**
     * This field is not transient, unlike idUnit in Unit, so serialized copies keep it.
     */
    private long idUnit;

    public UnitMap() {
    }

    public long getIdUnit() {
        return idUnit;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getUuid() {
        return uuid;
    }

    public void setIdUnit(long idUnit) {
        this.idUnit = idUnit;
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
