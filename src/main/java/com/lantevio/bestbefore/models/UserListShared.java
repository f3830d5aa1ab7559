/*
 * Holds two longs and two strings, uI, iLI, em and nm, each behind a getter and a setter with a
 * longer name, such as getIdUserFromServer for uI. toString returns nm, so an entry with no name
 * shows as null.
 */
package com.lantevio.bestbefore.models;

@SuppressWarnings("SpellCheckingInspection")
public class UserListShared {

    private long uI;
    private long iLI;
    private String em;
    private String nm;

    public UserListShared() {

    }

    public String getEmail() {
        return em;
    }

    public long getIdListInvite() {
        return iLI;
    }

    public long getIdUserFromServer() {
        return uI;
    }

    public String getName() {
        return nm;
    }

    public void setEmail(String email) {
        this.em = email;
    }

    public void setIdListInvite(long idListInvite) {
        this.iLI = idListInvite;
    }

    public void setIdUserFromServer(long idUserFromServer) {
        this.uI = idUserFromServer;
    }

    public void setName(String name) {
        this.nm = name;
    }

    @Override
    public String toString() {
        return nm;
    }
}
