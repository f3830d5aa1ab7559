/*
 * Holds thirteen values for one user behind getter and setter pairs, with no checks or
 * conversions, and none of the fields is transient. Some accessors map to short field names, such
 * as getLastSync to ls, getEmail to em, getName to nm and getStatus to st, while others share
 * their field's name. toString returns em, so the object shows as whatever getEmail returns.
 */
package com.lantevio.bestbefore.models;

@SuppressWarnings("SpellCheckingInspection")
public class User {
    private long idUser;
    /**
     * lastSyncServer and ls are two independent strings read by getLastSyncServer and getLastSync.
     * Writing one leaves the other as it was, and both are kept as text, not parsed times.
     */
    private String lastSyncServer;
    private String ls;
    private String em;
    private String nm;
    private String nameFrom;
    private String emailFrom;
    private long uSid;
    /**
     * groupId and groupIdDefault are separate longs, so setting one does not change the other.
     */
    private long groupId;
    private long groupIdDefault;
    private long inviteId;
    private int isCurrent;
    private int st;


    /**
     * The constructor is empty, so every field starts at 0 or null until a setter is called.
     */
    public User() {

    }

    public String getEmail() {
        return em;
    }

    public String getEmailFrom() {
        return emailFrom;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getGroupIdDefault() {
        return groupIdDefault;
    }

    public long getIdUser() {
        return idUser;
    }

    public long getInviteId() {
        return inviteId;
    }

    public int getIsCurrent() {
        return isCurrent;
    }

    public String getLastSync() {
        return ls;
    }

    public String getLastSyncServer() {
        return lastSyncServer;
    }

    public String getName() {
        return nm;
    }

    public String getNameFrom() {
        return nameFrom;
    }

    public int getStatus() {
        return st;
    }

    public long getUserServerId() {
        return uSid;
    }

    public void setEmail(String email) {
        this.em = email;
    }

    public void setEmailFrom(String emailFrom) {
        this.emailFrom = emailFrom;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupIdDefault(long groupIdDefault) {
        this.groupIdDefault = groupIdDefault;
    }

    public void setIdUser(long idUser) {
        this.idUser = idUser;
    }

    public void setInviteId(long inviteId) {
        this.inviteId = inviteId;
    }

    public void setIsCurrent(int isCurrent) {
        this.isCurrent = isCurrent;
    }

    public void setLastSync(String lastSync) {
        this.ls = lastSync;
    }

    public void setLastSyncServer(String lastSyncServer) {
        this.lastSyncServer = lastSyncServer;
    }

    public void setName(String name) {
        this.nm = name;
    }

    public void setNameFrom(String nameFrom) {
        this.nameFrom = nameFrom;
    }

    public void setStatus(int status) {
        this.st = status;
    }

    public void setUserServerId(long userServerId) {
        this.uSid = userServerId;
    }

    @Override
    public String toString() {
        return em;
    }
}
