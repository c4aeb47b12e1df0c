/*
 * Single-method callback contract; onPasswordReset carries no data, only the fact that the event
 * happened.
 */
package com.eltator.gamesdk.proguard.com;

/**
 * Told by SetPasswordDialog when the new password is set (the old forget-password dialog closes
 * then).
 */
public interface PasswordSetCallback {
    void onPasswordReset();
}
