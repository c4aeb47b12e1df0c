/*
 * Drives a login that needs an extra check. It can send an SMS code, or log in again with the
 * account and password plus either an SMS code and session id or an ID card number, all through
 * AccessRepository. Each callback reaches the VerifyPage only while isActive holds, so results
 * that arrive after the page is gone or destroyed are dropped.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.LoginInfoBean;

import java.util.HashMap;

public class LoginViewModel extends AbsViewModel<LoginViewModel.VerifyPage> {

    public LoginViewModel(VerifyPage view) {
        super(view);
    }

    @Override
    public boolean isActive() {
        // Active only if the reference is set, still resolves to a page, and that page reports it
        // is not destroyed.
        return view != null && view.get() != null && !view.get().isDestroyed();
    }

    public void loginWithSessionCode(String userName, String pwd, String smsCode, String sessionId) {
        // Both keys go into the extra params sent alongside the user name and password.
        HashMap<String, String> map = new HashMap<>();
        //短信验证码登录 传 phone_code 和 sessionid
        map.put("phone_code", smsCode);
        map.put("sessionid", sessionId);
        loginWithParams(userName, pwd, map);
    }


    /**
     * description 发送短信验证码
     */
    public void sendVerifyCode(String userName) {
        // Uses the login-error send-code call, keyed only by the user name.
        AccessRepository.provide().loginErrorSendVerifyCode(userName, new Contract.OnCommonCallback() {
            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().onSendCodeFailed(errorCode, message);
                }
            }

            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                if (isActive()) {
                    view.get().onSendCodeSuccess(data);
                }
            }
        });
    }

    /**
     * desc  身份证信息登录
     */
    public void loginWithIdCard(String userName, String pwd, String idCard) {
        // Only last_id_card is added; no SMS keys are sent on this path.
        HashMap<String, String> map = new HashMap<>();
        //身份证信息登录 传 last_id_card
        map.put("last_id_card", idCard);
        loginWithParams(userName, pwd, map);
    }

    /**
     * desc 带参数登录
     *
     * @param params 登录参数
     */
    public void loginWithParams(String userName, String pwd, HashMap<String, String> params) {
        // On failure the view gets only the code and message; url and params
        // are not passed on.
        AccessRepository.provide().loginByAccount(userName, pwd, params, new Contract.LoginCallback() {
            @Override
            public void onLoginFail(int errorCode, String message, String url, String params) {
                if (isActive()) {
                    view.get().onVerifyFailed(errorCode, message);
                }
            }

            @Override
            public void onLoginSuccess(LoginInfoBean user) {
                if (isActive()) {
                    view.get().onVerifySuccess(user);
                }
            }
        });
    }

    /** The flagged-login check: ui LoginView and its gamesdk twin VerifyDialog. */
    public interface VerifyPage {
        boolean isDestroyed();

        void onSendCodeSuccess(BaseDataV2 data);

        void onSendCodeFailed(int code, String msg);

        void onVerifySuccess(LoginInfoBean bean);

        void onVerifyFailed(int code, String msg);
    }
}
