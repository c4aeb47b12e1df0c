/*
 * Event payload holding a user name for an account upgrade; the public field can also be
 * reassigned through the setter.
 */
package com.eltator.gamesdk.eventbus.event;

public class AccountUpgradeEvent {
    public String uName;
    public AccountUpgradeEvent(String uName){
        this.uName = uName;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }
}
