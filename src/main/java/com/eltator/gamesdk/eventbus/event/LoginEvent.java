/*
 * Immutable pair of a message and an int code, set once in the constructor and only read
 * afterwards.
 */
package com.eltator.gamesdk.eventbus.event;

/**
 * Posted on the EventBus by the login pages; the login dialog switches pages by its code.
 */
public class LoginEvent {
    private final String msg;
    private final int code;

    public LoginEvent(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
