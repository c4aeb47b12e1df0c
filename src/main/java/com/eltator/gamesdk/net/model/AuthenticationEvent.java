/*
 * An immutable event: both values are fixed when it is built and are only read after that.
 */
package com.eltator.gamesdk.net.model;

/**
 * Posted on the EventBus when the anti-addiction query asks the player to act;
 * FloatingBallWindow shows the real-name dialog or the anti-addiction prompt for it.
 */
public class AuthenticationEvent {
    private final AntiOauthContent antiOauthContent;
    private final String msg;

    /**
     * Neither argument is checked, so a subscriber may receive null for either one.
     */
    public AuthenticationEvent(AntiOauthContent antiOauthContent, String msg) {
        this.antiOauthContent = antiOauthContent;
        this.msg = msg;
    }

    public AntiOauthContent getAntiOauthContent() {
        return antiOauthContent;
    }

    public String getMsg() {
        return msg;
    }
}
