/*
 * Carries ten values, each kept in a private field with a short name and reached through one
 * getter and one setter with a longer name; for example, getIdGroupDefault reads gidd and
 * setInvite writes ivt. No method checks, converts or defaults a value, so an unset int or long
 * reads as 0 and an unset string reads as null. Code that fills or reads these fields by field
 * name must use the short names, not the accessor names.
 */
package com.lantevio.bestbefore.models;

@SuppressWarnings("SpellCheckingInspection")
public class ResponseSignIn {
    private int sucs;
    private int err;
    private String mSv;
    private long uSid;
    /**
     * gid and gidd are separate longs, read by getIdGroup and getIdGroupDefault. Setting one
     * leaves the other unchanged.
     */
    private long gid;
    private long gidd;
    private String nm;
    private String lInv;
    private String token;
    private String ivt;

    public int getErrorCode() {
        return err;
    }

    public long getIdGroup() {
        return gid;
    }

    public long getIdGroupDefault() {
        return gidd;
    }

    public String getInvite() {
        return ivt;
    }

    public String getListInvite() {
        return lInv;
    }

    public String getMessageServerJson() {
        return mSv;
    }

    public String getName() {
        return nm;
    }

    public int getSuccess() {
        return sucs;
    }

    public String getToken() {
        return token;
    }

    public long getUserServerId() {
        return uSid;
    }

    public void setErrorCode(int errorCode) {
        this.err = errorCode;
    }

    public void setIdGroup(long idGroup) {
        this.gid = idGroup;
    }

    public void setIdGroupDefault(long idGroupDefault) {
        this.gidd = idGroupDefault;
    }

    public void setInvite(String invite) {
        this.ivt = invite;
    }

    public void setListInvite(String listInvite) {
        this.lInv = listInvite;
    }

    public void setMessageServerJson(String messageServerJson) {
        this.mSv = messageServerJson;
    }

    public void setName(String name) {
        this.nm = name;
    }

    public void setSuccess(int success) {
        this.sucs = success;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserServerId(long userServerId) {
        this.uSid = userServerId;
    }
}
