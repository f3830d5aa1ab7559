/*
 * Holds nine values for one list, each in a plainly named private field with a matching getter and
 * setter and no checks. Only hideBought is transient here, whereas Shopping marks several of its
 * fields transient. Under a serializer that skips transient fields, every value except hideBought
 * is written out. toString returns the name.
 */
package com.lantevio.bestbefore.models;

@SuppressWarnings("SpellCheckingInspection")
public class ShoppingList {
    /**
     * idShopping is not transient here, unlike in Shopping and ShoppingMap, so it travels with any
     * serialized copy.
     */
    private long idShopping;
    private int dontAddToSuggestions;
    private transient int hideBought;
    private String name;
    private int isShared;
    private int srcInstall;
    private int isDefault;
    private int isSelected;
    private int isJustList;

    /**
     * The constructor leaves numbers at 0 and the name at null until the setters fill them.
     */
    public ShoppingList() {
    }

    public int getDontAddToSuggestions() {
        return dontAddToSuggestions;
    }

    public int getHideBought() {
        return hideBought;
    }

    public long getIdShopping() {
        return idShopping;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public int getIsJustList() {
        return isJustList;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public int getIsShared() {
        return isShared;
    }

    public String getName() {
        return name;
    }

    public int getSrcInstall() {
        return srcInstall;
    }

    public void setDontAddToSuggestions(int dontAddToSuggestions) {
        this.dontAddToSuggestions = dontAddToSuggestions;
    }

    public void setHideBought(int hideBought) {
        this.hideBought = hideBought;
    }

    public void setIdShopping(long idShopping) {
        this.idShopping = idShopping;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsJustList(int isJustList) {
        this.isJustList = isJustList;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSrcInstall(int srcInstall) {
        this.srcInstall = srcInstall;
    }

    @Override
    public String toString() {
        // Returns name unchanged, so a list with no name gives null.
        return name;
    }
}
