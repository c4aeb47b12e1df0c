/*
 * Drives the SMS-code login as three independent requests to the access repository: check whether
 * an account has a phone, send a code, and log in with that code. Each request's callback looks up
 * the weakly held page and reports to it, and drops the answer if the page is gone. The presenter
 * keeps no state between calls, so the page must carry the session id from the send step to login.
 */
package com.eltator.ui;

import android.content.Context;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Presenter of the SMS-code login page: finds the phone behind the account, sends the code and
 * logs in with it (phone_code and the send's sessionid).
 */
public class PhoneCodePresenter {
    public WeakReference<CodeLoginPage> viewRef;

    public PhoneCodePresenter(CodeLoginPage view) {
        viewRef = new WeakReference<>(view);
    }

    public void checkPhone(Context context, String account) {
        AccessRepository.provide().checkAccountHasPhone(account, new Contract.OnCheckAccountHasPhone() {
            @Override
            public void onCheckResult(CheckAccountHasPhoneBean bean) {
                if (viewRef.get() != null) {
                    viewRef.get().onPhoneChecked(bean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                if (viewRef.get() != null) {
                    viewRef.get().onPhoneQueryFailed(code, msg);
                }
            }
        });
    }

    /**
     * Success and failure share onSendCodeResult: success passes the data with a null error, and
     * failure passes null data with a message built from the code and text.
     */
    public void sendCode(String account) {
        AccessRepository.provide().loginErrorSendVerifyCode(account, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                if (viewRef.get() != null) {
                    viewRef.get().onSendCodeResult(data, null);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                if (viewRef.get() != null) {
                    // For example, code 1002 with msg "busy" gives 错误码：1002  busy, with two spaces
                    // before the server message.
                    viewRef.get().onSendCodeResult(null, "错误码：" + code + "  " + msg);
                }
            }
        });
    }

    /**
     * Logs in through the account endpoint with an empty password; the code and session travel as
     * extra parameters.
     */
    public void login(String account, String code, String sessionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone_code", code);
        // A null session id is sent as an empty string rather than left out.
        params.put("sessionid", sessionId == null ? "" : sessionId);
        AccessRepository.provide().loginByAccount(account, "", params, new Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean bean) {
                if (viewRef.get() != null) {
                    viewRef.get().onLoginSuccess(bean);
                }
            }

            @Override
            public void onLoginFail(int code, String msg, String url, String params) {
                // Only the code and message reach the page; the failure's url and params are
                // dropped here, while OneLoginPresenter passes them on.
                if (viewRef.get() != null) {
                    viewRef.get().onLoginBack(code, msg);
                }
            }
        });
    }

    /** The SMS-code page: ui PhoneCodeLoginView and its gamesdk twin. */
    public interface CodeLoginPage {
        void onPhoneChecked(CheckAccountHasPhoneBean bean);

        void onPhoneQueryFailed(int code, String msg);

        void onSendCodeResult(BaseDataV2 data, String err);

        void onLoginSuccess(LoginInfoBean bean);

        void onLoginBack(int code, String msg);
    }
}
