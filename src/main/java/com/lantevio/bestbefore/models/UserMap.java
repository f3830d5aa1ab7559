/*
 * Pairs a name with a userServerId long behind plain getters and setters. toString returns name,
 * so a null name yields null.
 */
package com.lantevio.bestbefore.models;

@SuppressWarnings("SpellCheckingInspection")
public class UserMap {
    private String name;
    private long userServerId;

    public UserMap() {
    }

    public String getName() {
        return name;
    }

    public long getUserServerId() {
        return userServerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    @Override
    public String toString() {
        return name;
    }
}
