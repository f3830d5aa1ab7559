/*
 * Holds eighteen values for one entry, each behind a getter and a setter with no checks. Eleven
 * values sit in plain fields with short names, and seven are marked transient: idShopping, isUpd,
 * hideBought, updAt, isSelected, emailFrom and usernameFrom. A serializer that skips transient
 * fields leaves those seven out, so they exist only on the in-memory object. toString returns the
 * name, so the object shows as its name wherever text is taken from it.
 */
package com.lantevio.bestbefore.models;

@SuppressWarnings("SpellCheckingInspection")
public class Shopping {
    /**
     * idShopping is transient while uid is not. Under a serializer that skips transient fields, a
     * copy carries the uuid but not this id, and an object read back has idShopping 0 until
     * setIdShopping is called.
     */
    private transient long idShopping;
    private long iLG;
    private String nm;
    private int dAS;
    private String col;
    private int isS;
    private transient int isUpd;
    private int isD;
    private String uid;
    private int srI;
    private transient int hideBought;
    private int iDf;
    private int isL;
    private long iSU;
    private transient int updAt;
    private transient int isSelected;
    private transient String emailFrom;
    private transient String usernameFrom;

    /**
     * The constructor leaves every number at 0 and every string at null until the setters run.
     */
    public Shopping() {
    }

    public String getColor() {
        return col;
    }

    public int getDontAddToSuggestions() {
        return dAS;
    }

    public String getEmailFrom() {
        return emailFrom;
    }

    public int getHideBought() {
        return hideBought;
    }

    public long getIdListGroup() {
        return iLG;
    }

    public long getIdServerUser() {
        return iSU;
    }

    public long getIdShopping() {
        return idShopping;
    }

    public int getIsDefault() {
        return iDf;
    }

    public int getIsDeleted() {
        return isD;
    }

    public int getIsJustList() {
        return isL;
    }

    public int getIsSelected() {
        return isSelected;
    }

    /**
     * isS is an int, but this getter widens it to long, while setIsShared still takes an int, so
     * stored values stay within int range.
     */
    public long getIsShared() {
        return isS;
    }

    public int getIsUpdated() {
        return isUpd;
    }

    public String getName() {
        return nm;
    }

    public int getSrcInstall() {
        return srI;
    }

    public int getUpdatedAt() {
        return updAt;
    }

    public String getUsernameFrom() {
        return usernameFrom;
    }

    public String getUuid() {
        return uid;
    }

    public void setColor(String color) {
        this.col = color;
    }

    public void setDontAddToSuggestions(int dontAddToSuggestions) {
        this.dAS = dontAddToSuggestions;
    }

    public void setEmailFrom(String emailFrom) {
        this.emailFrom = emailFrom;
    }

    public void setHideBought(int hideBought) {
        this.hideBought = hideBought;
    }

    public void setIdListGroup(long idListGroup) {
        this.iLG = idListGroup;
    }

    public void setIdServerUser(long idServerUser) {
        this.iSU = idServerUser;
    }

    public void setIdShopping(long idShopping) {
        this.idShopping = idShopping;
    }

    public void setIsDefault(int isDefault) {
        this.iDf = isDefault;
    }

    public void setIsDeleted(int isDeleted) {
        this.isD = isDeleted;
    }

    public void setIsJustList(int isJustList) {
        this.isL = isJustList;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public void setIsShared(int isShared) {
        this.isS = isShared;
    }

    public void setIsUpdated(int isUpdated) {
        this.isUpd = isUpdated;
    }

    public void setName(String name) {
        this.nm = name;
    }

    public void setSrcInstall(int srcInstall) {
        this.srI = srcInstall;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updAt = updatedAt;
    }

    public void setUsernameFrom(String usernameFrom) {
        this.usernameFrom = usernameFrom;
    }

    public void setUuid(String uuid) {
        this.uid = uuid;
    }

    @Override
    public String toString() {
        // Returns nm as stored, so a Shopping with no name gives null from toString.
        return nm;
    }
}
