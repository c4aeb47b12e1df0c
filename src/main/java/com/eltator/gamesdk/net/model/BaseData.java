/*
 * Holds the code and msg shared by all do-API beans. Both are protected so subclasses can set or
 * expose them, as AuthenticationBean and CheckBindPhonesBean do.
 */
package com.eltator.gamesdk.net.model;

/**
 * Common part of every answer of the do-API (postBASE_URL / postDATAS_URL):
 * {"code":0,"msg":"","data":...}. code 0 is success (Callback / CallBackAdapter).
 * The int code has no getCode() here: a subclass names its own getCode() (GiftCodeJBean's is the gift code).
 */
public class BaseData {
    protected int code;
    protected String msg;

    /** The answer's code, read by Callback. */
    public int getResultCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
