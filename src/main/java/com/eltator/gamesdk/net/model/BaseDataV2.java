/*
 * Gson fills the three private fields through SerializedName, so the JSON keys differ from the
 * Java names. Subclasses add their own data field beside them.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of every v2022 answer (postV2 and the literal URLs):
 * {"error_code":0,"error_message":"","data":{...}}. error_code 0 is success.
 */
public class BaseDataV2 {
    /**
     * If the key is missing, this stays at Java's default 0, which is the success value.
     */
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error_message")
    private String errorMessage;
    /** The session of a login, register or SMS-code answer; requests send it back as phpsessid. */
    @SerializedName("sessionid")
    private String sessionId;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSessionId() {
        return sessionId;
    }
}
