/*
 * Plain data holder for a user account as deserialised by Gson; each field takes its JSON key from
 * its own name, except isReg, which reads "is_reg". It has no logic beyond getters and setters.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * 就只是返回个用户信息
 */

public class TwUser {
    private String sdkUserName;
    /**
     * 当前登录用户名称
     */
    private String username;
    private String sdkUserID;

    private String extension;

    /**
     * Gson fills this from the snake-case key "is_reg"; without the annotation it would look for
     * "isReg".
     */
    @SerializedName("is_reg")
    private int isReg;
    /**
     * 渠道id
     */

    private int channelID;
    private String token;

    private boolean suc;
    /**
     * Names like cancel_reset_login and cancel_reset_msg keep their underscores so Gson matches
     * the server keys directly; renaming them breaks parsing.
     */
    private int cancel_reset_login;


    /**
     * The numeric userID is separate from the String sdkUserID; setting one leaves the other
     * untouched.
     */
    private int userID;


    private String cancel_reset_msg;

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userid) {
        this.userID = userid;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSdkUserName() {
        return sdkUserName;
    }

    public void setSdkUserName(String sdkUserName) {
        this.sdkUserName = sdkUserName;
    }

    /**
     * Second accessor for the same sdkUserName field, differing only in capitalisation; both
     * return the same value.
     */
    public String getSdkUsername() {
        return sdkUserName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getIsReg() {
        return isReg;
    }

    public void setIsReg(int isReg) {
        this.isReg = isReg;
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public int getCancel_reset_login() {
        return cancel_reset_login;
    }

    public void setCancel_reset_login(int cancel_reset_login) {
        this.cancel_reset_login = cancel_reset_login;
    }

    public String getCancel_reset_msg() {
        return cancel_reset_msg;
    }

    public void setCancel_reset_msg(String cancel_reset_msg) {
        this.cancel_reset_msg = cancel_reset_msg;
    }

}
