/*
 * Event payload holding a user name for an account change; the public field is also settable.
 */
package com.eltator.gamesdk.eventbus.event;

public class AccountChangeEvent {
    public String uName;
    public AccountChangeEvent(String uName){
        this.uName = uName;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }
}
