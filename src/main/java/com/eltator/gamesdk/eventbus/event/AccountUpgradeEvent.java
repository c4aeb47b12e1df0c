package com.eltator.gamesdk.eventbus.event;

public class AccountUpgradeEvent {
    public String uNmae;
    public AccountUpgradeEvent(String uName){
        this.uNmae = uName;
    }

    public String getuNmae() {
        return uNmae;
    }

    public void setuNmae(String uNmae) {
        this.uNmae = uNmae;
    }
}
