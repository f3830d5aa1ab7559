/*
 * Describes one invitation to a shared shopping list. It holds the invited email, name, status,
 * the local and server invite ids, the group, shopping list and user ids, and a list of
 * UserListShared entries. It has no logic, and none of its fields is transient, so a field-based
 * serializer carries all of them, including idListInvite and shoppingId. toString returns the
 * email.
 */
package com.lantevio.bestbefore.models;

import java.util.List;

public class ListInvite {

    /**
     * idListInvite is read by getIdListInvite and iLI by getInviteServerId; they are distinct
     * fields, so setting one leaves the other unchanged.
     */
    private long idListInvite, iLI, gId, shoppingId, uSid;
    private String em;
    private String nm;
    private int st;
    /**
     * The list is stored by reference as passed, so later changes the caller makes to that list
     * show through getUserListShared.
     */
    private List<UserListShared> uLS;

    public String getEmail() {
        return em;
    }

    public long getGroupId() {
        return gId;
    }

    public long getIdListInvite() {
        return idListInvite;
    }

    public long getInviteServerId() {
        return iLI;
    }

    public String getName() {
        return nm;
    }

    public long getShoppingId() {
        return shoppingId;
    }

    public int getStatus() {
        return st;
    }

    public List<UserListShared> getUserListShared() {
        return uLS;
    }

    public long getUserServerId() {
        return uSid;
    }

    public void setEmail(String email) {
        this.em = email;
    }

    public void setGroupId(long groupId) {
        this.gId = groupId;
    }

    public void setIdListInvite(long idListInvite) {
        this.idListInvite = idListInvite;
    }

    public void setInviteServerId(long inviteServerId) {
        this.iLI = inviteServerId;
    }

    public void setName(String name) {
        this.nm = name;
    }

    public void setShoppingId(long shoppingId) {
        this.shoppingId = shoppingId;
    }

    public void setStatus(int status) {
        this.st = status;
    }

    public void setUserListShared(List<UserListShared> userListShared) {
        this.uLS = userListShared;
    }

    public void setUserServerId(long userServerId) {
        this.uSid = userServerId;
    }

    @Override
    public String toString() {
        return em;
    }
}
