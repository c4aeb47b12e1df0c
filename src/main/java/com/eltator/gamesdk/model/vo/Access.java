/*
 * Holds a user name and password as given. The empty constructor leaves both null, and nothing
 * checks the values.
 */
package com.eltator.gamesdk.model.vo;

/**
 * An account name and password picked on a login page.
 */
public class Access {
    private String userName;
    private String password;

    public Access() {
    }

    public Access(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
