/*
 * Immutable event payload wrapping a single message string, returned by getMsg.
 */
package com.eltator.gamesdk.eventbus.event;

public class TwGetEventNotify {
    public final String mMsg;

    public TwGetEventNotify(String mMsg) {
        this.mMsg = mMsg;
    }

    public String getMsg(){
        return mMsg;
    }
}
