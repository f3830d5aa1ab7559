/*
 * Pairs a uuid string and an isDefault int with a transient idShopping long. toString returns the
 * uuid, so a null uuid gives null.
 */
package com.lantevio.bestbefore.models;

@SuppressWarnings("SpellCheckingInspection")
public class ShoppingMap {
    private String uuid;
    private int isDefault;
    /**
     * This field is transient, so a serializer that skips such fields sends only uuid and
     * isDefault.
     */
    private transient long idShopping;

    public ShoppingMap() {
    }

    public long getIdShopping() {
        return idShopping;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getUuid() {
        return uuid;
    }

    public void setIdShopping(long idShopping) {
        this.idShopping = idShopping;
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
