/*
 * Single-method callback contract, implemented by whoever must react once such a dialog is gone.
 */
package com.eltator.gamesdk.proguard.com;

/**
 * Told when a dialog of the account centre closes for good (logout, or the password-changed notice).
 */
public interface DismissListener {
    void onDismiss();
}
