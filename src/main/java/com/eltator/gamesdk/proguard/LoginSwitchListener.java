/*
 * Single-method listener contract; the account page calls switchToRegister and the implementer
 * reacts.
 */
package com.eltator.gamesdk.proguard;

/**
 * Told by the legacy account page when the player asks to register instead.
 */
public interface LoginSwitchListener {
    void switchToRegister();
}
