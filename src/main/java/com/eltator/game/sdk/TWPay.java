/*
 * The two pay calls a game makes: pay with TWPayParams, and asking whether a named method is
 * supported.
 */
package com.eltator.game.sdk;

/**
 * The pay calls that a game makes on the SDK.
 */
public interface TWPay {

    void pay(TWPayParams params);

    boolean isSupportMethod(String method);
}
