/*
 * Immutable event payload carrying one success flag, fixed at construction and read through
 * isSuccess.
 */
package com.eltator.gamesdk.eventbus.event;

public class AntiOauthEvent {
    public final boolean success;
    public AntiOauthEvent(boolean success){
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
