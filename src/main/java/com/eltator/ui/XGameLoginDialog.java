/*
 * Handles one login event code before the parent does and passes every other code through
 * unchanged.
 */
package com.eltator.ui;

import com.eltator.gamesdk.eventbus.event.LoginEvent;

/**
 * The login dialog of the XGame SDK build (LoginController opens it when
 * TwConnectSDK.isUseXGameSDK()). It shows the same pages as LoginDialog, but "forgot password"
 * (login event 16) opens the XGame forget-password dialog (ForgetPasswordDialog, layout
 * layout_dialog_xgame_forget_password) with the account filled in.
 */
public class XGameLoginDialog extends LoginDialog {

    @Override
    public void onEventMainThread(LoginEvent event) {
        if (event.getCode() == 16) {
            ForgetPasswordDialog dialog = new ForgetPasswordDialog();
            // The event's message carries the account to prefill.
            dialog.setAccount(event.getMsg());
            dialog.show(getActivity(), "XGameForgetPasswordDialog");
        } else {
            // All other codes, including page changes, keep LoginDialog's handling.
            super.onEventMainThread(event);
        }
    }
}
