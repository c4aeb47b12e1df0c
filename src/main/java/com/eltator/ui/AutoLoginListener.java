/*
 * Handles the buttons of the auto-login popup that LoginController shows. Confirming logs in again
 * with the saved account and password. Cancelling turns auto login off and reopens the normal
 * login flow.
 */
package com.eltator.ui;

import android.app.Activity;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class AutoLoginListener implements LoadingPopupListener {
    public final LoginController controller;
    public final Activity activity;
    public final String account;

    public AutoLoginListener(LoginController controller, Activity activity, String account) {
        this.controller = controller;
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void onCancel() {
        FloatingBallWindow.getInstance().destroy();
        // "isautologin" is set to false before login() is called, so login() skips the popup and
        // shows the login dialog; without this, cancelling would bring the popup straight back.
        SPUtils.put(activity.getApplication(), "isautologin", false);
        controller.login(activity, account);
    }

    @Override
    public void onConfirm() {
        // This local account is the stored one and hides the field account; the field only reaches
        // AutoLoginCallback through the listener.
        String account = TwUtils.getStringKeyForValue(activity, "eltator_account");
        String password = TwUtils.getStringKeyForValue(activity, "eltator_password");
        // 密码为 null 时在此抛出异常
        password.length();
        AccessRepository.provide().loginByAccount(account, password, new AutoLoginCallback(this, account, password));
    }
}
