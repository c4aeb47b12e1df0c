/*
 * Subclasses override only the steps they need. The pre-get-token and request-token steps each
 * have a success and a fail callback, and the fail callbacks carry a code and message.
 */
package com.eltator.gamesdk.onelogin;

/**
 * What the one-click (carrier) login tells the login screens. Each step has an empty default.
 */
public abstract class AbstractTwOneLoginListener {

    public void onAuthActivityCreate() {
    }

    /**
     * A button of the carrier's page: 1 account login, 2 register, 3 phone login, 4 back, 5 close.
     */
    public void onOperationEvent(int event) {
    }

    public void onPreGetTokenSuccess(String message, boolean needrequest) {
    }

    public void onPreGetTokenFail(int code, String message) {
    }

    public void onRequestTokenSuccess(String token, String loginToken, String accessToken) {
    }

    public void onRequestTokenFail(int code, String message) {
    }
}
