package com.eltator.ui;

/**
 * Listener of the auto-login countdown popup (AccountSwitchLoadingPopup).
 */
public interface LoadingPopupListener {
    /** The countdown ran out: log in with the saved account. */
    void onConfirm();

    /** The switch-account button was pressed: open the login dialog instead. */
    void onCancel();
}
