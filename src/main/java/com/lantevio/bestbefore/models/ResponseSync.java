/*
 * Holds seven values behind getter and setter pairs whose names are longer than the private fields
 * they touch; for example, getTimestamp reads ts and getListInvite reads lIv. Nothing is validated
 * or converted, so unset ints read as 0 and unset strings read as null.
 */
package com.lantevio.bestbefore.models;

@SuppressWarnings("SpellCheckingInspection")
public class ResponseSync {
    private int sucs;
    private String mSv;
    private int err;
    private String token;
    private String json;
    /**
     * ts is a String, so getTimestamp returns the stored text exactly as set and does not parse it
     * into a time value.
     */
    private String ts;
    private String lIv;

    public int getErrorCode() {
        return err;
    }

    public String getJson() {
        return json;
    }

    public String getListInvite() {
        return lIv;
    }

    public String getMessageServerJson() {
        return mSv;
    }

    public int getSuccess() {
        return sucs;
    }

    public String getTimestamp() {
        return ts;
    }

    public String getToken() {
        return token;
    }

    public void setErrorCode(int errorCode) {
        this.err = errorCode;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setListInvite(String listInvite) {
        this.lIv = listInvite;
    }

    public void setMessageServerJson(String messageServerJson) {
        this.mSv = messageServerJson;
    }

    public void setSuccess(int success) {
        this.sucs = success;
    }

    public void setTimestamp(String timestamp) {
        this.ts = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
