/*
 * Extends BaseData with age, playero and tip data. Unlike BaseData, it has setters, so a real-name
 * state can be built locally without a server answer.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of the real-name request (do=setFcm). TwConnectSDK also keeps one as the session's
 * real-name state: code 1 = verified, age as the server gave it.
 */
public class AuthenticationBean extends BaseData {
    private int age;
    private String playero;
    private DialogDataTipsBean data_tips;

    /**
     * Writes BaseData's protected code, which getResultCode then returns.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPlayero() {
        return playero;
    }

    public DialogDataTipsBean getData_tips() {
        return data_tips;
    }
}
