/*
 * Carries an invite response: error and success codes, group and invite ids, a raw JSON string, a
 * timestamp, a user server id and a list of shared users. Accessors store and return values
 * unchanged. getUserListShared returns the same list reference given to its setter, or null if
 * none was given. Numbers default to 0.
 */
package com.lantevio.bestbefore.models;

import java.util.List;

public class ResponseInvite {
    private int err;
    private long idGrp;
    private long idInv;
    private String json;
    private int sucs;
    private String ts;
    private List<UserListShared> uLS;
    private long uSid;

    public int getErrorCode() { return err; }

    public long getIdGrp() { return idGrp; }

    public long getIdInvite() { return idInv; }

    public String getJson() { return json; }

    public int getSuccess() {
        return sucs;
    }

    public String getTimestamp() { return ts; }

    public List<UserListShared> getUserListShared() {
        return uLS;
    }

    public void setErrorCode(int errorCode) { this.err = errorCode; }

    public void setIdGrp(long idGrp) { this.idGrp = idGrp; }

    public void setIdInvite(long idInvite) { this.idInv = idInvite; }

    public void setJson(String json) { this.json = json; }

    public void setSuccess(int success) { this.sucs = success; }

    public void setTimestamp(String timestamp) { this.ts = timestamp; }

    public void setUserListShared(List<UserListShared> userListShared) {
        this.uLS = userListShared;
    }
}
