/*
 * Receives the result of the auto login with stored credentials that AutoLoginListener starts. On
 * failure it hides the loading dialog and toasts the server message. On success it stores the
 * LoginInfoBean in the shared session and passes the account, the password and the bean's reset
 * and fcm fields to LoginController.onLoginComplete, always with remember-password set to true.
 */
package com.eltator.ui;

import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;

public class AutoLoginCallback implements Contract.LoginCallback {
    public final AutoLoginListener listener;
    public final String accountName;
    public final String password;

    public AutoLoginCallback(AutoLoginListener listener, String accountName, String password) {
        this.listener = listener;
        this.accountName = accountName;
        this.password = password;
    }

    @Override
    public void onLoginFail(int code, String msg, String url, String params) {
        LoadingDialogUtils.dismissLoading();
        ToastUtils.toastShow(listener.activity, msg);
    }

    @Override
    public void onLoginSuccess(LoginInfoBean loginInfoBean) {

        // The session has to hold the bean first, because onLoginComplete reads uname, uid and
        // session id from TwBaseInfo.gSessionObj.
        TwBaseInfo.gSessionObj.setInfoBean(listener.activity, loginInfoBean);
        // listener.account goes into onLoginComplete's logintype parameter.
        listener.controller.onLoginComplete(listener.activity, accountName, password, true, listener.account, loginInfoBean.getData().getCancelResetLogin(), loginInfoBean.getData().getCancelResetMsg(), loginInfoBean.getData().isFcm());
    }
}
