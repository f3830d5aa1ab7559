/*
 * Holds one message about list sharing. It carries status and code, date, sender and recipient
 * emails, sender name, shopping list name, and ids for invite, group, list group, list invite,
 * user and message. All fields are plain and reached by getters and setters with no logic. Only
 * idMessageServer is transient, so a serializer that honours the modifier keeps iMS, read by
 * getMessageServerId, but drops the id read by getIdMessageServer.
 */
package com.lantevio.bestbefore.models;

public class MessageServer {

    /**
     * status is read and written by getStatus and setStatus, and cde by getCode and setCode; the
     * class puts no range on either.
     */
    private int status, cde;
    private String dte;
    private String emF;
    private String emT;
    private String shn;
    private String nmF;
    /**
     * Each of these long ids starts at 0 until its setter runs, and the class does not tell 0
     * apart from a set value.
     */
    private long iI, iG, iLG, iLI, uSid, iMS;
    private transient long idMessageServer;

    public int getCode() {
        return cde;
    }

    public String getDate() {
        return dte;
    }

    public String getEmailFrom() {
        return emF;
    }

    public String getEmailTo() {
        return emT;
    }

    public long getGroupId() {
        return iG;
    }

    public long getIdMessageServer() {
        return idMessageServer;
    }

    public long getInviteId() {
        return iI;
    }

    public long getListGroupId() {
        return iLG;
    }

    public long getListInviteId() {
        return iLI;
    }

    public long getMessageServerId() {
        return iMS;
    }

    public String getNameFrom() {
        return nmF;
    }

    public String getShpListName() {
        return shn;
    }

    public int getStatus() {
        return status;
    }

    public long getUserServerId() {
        return uSid;
    }

    public void setCode(int code) {
        this.cde = code;
    }

    public void setDate(String date) {
        this.dte = date;
    }

    public void setEmailFrom(String emailFrom) {
        this.emF = emailFrom;
    }

    public void setEmailTo(String emailTo) {
        this.emT = emailTo;
    }

    public void setGroupId(long groupId) {
        this.iG = groupId;
    }

    public void setIdMessageServer(long idMessageServer) {
        this.idMessageServer = idMessageServer;
    }

    public void setInviteId(long inviteId) {
        this.iI = inviteId;
    }

    public void setListGroupId(long listGroupId) {
        this.iLG = listGroupId;
    }

    public void setListInviteId(long listInviteId) {
        this.iLI = listInviteId;
    }

    public void setMessageServerId(long messageServerId) {
        this.iMS = messageServerId;
    }

    public void setNameFrom(String nameFrom) {
        this.nmF = nameFrom;
    }

    public void setShpListName(String shpListName) {
        this.shn = shpListName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserServerId(long userServerId) {
        this.uSid = userServerId;
    }

    @Override
    public String toString() {
        return "";
    }
}
