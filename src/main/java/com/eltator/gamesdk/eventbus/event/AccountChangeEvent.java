package com.eltator.gamesdk.eventbus.event;

public class AccountChangeEvent {
    public String uNmae;
    public AccountChangeEvent(String uName){
        this.uNmae = uName;
    }

    public String getuNmae() {
        return uNmae;
    }

    public void setuNmae(String uNmae) {
        this.uNmae = uNmae;
    }
}
