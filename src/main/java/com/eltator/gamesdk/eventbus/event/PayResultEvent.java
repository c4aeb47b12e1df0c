/*
 * Event payload pairing a numeric payment status with a message; TwLifecycleListener posts it on
 * the default EventBus after reading a payment activity result.
 */
package com.eltator.gamesdk.eventbus.event;

public class PayResultEvent {
    public int payCode;
    public String msg;

    /**
     * Both fields stay mutable through the setters after construction.
     */
    public PayResultEvent(int payCode,String msg){
        this.payCode = payCode;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public int getPayCode() {
        return payCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPayCode(int payCode) {
        this.payCode = payCode;
    }
}
