/*
 * Passes a one-click login to the access repository and sends its success or failure back to the
 * page it was built with.
 */
package com.eltator.ui;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.LoginInfoBean;

import java.lang.ref.WeakReference;

/**
 * Presenter of the one-click carrier login: logs in with the carrier's token.
 */
public class OneLoginPresenter {
    /**
     * Held weakly, so a pending request does not keep a closed page alive; each callback reads it
     * again and drops the result when it is null.
     */
    public WeakReference<OneLoginPage> viewRef;

    public OneLoginPresenter(OneLoginPage view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * All three values go straight to loginByOnceLogin; the result comes later through the
     * callback, not as a return value.
     */
    public void requestOneLogin(String token, String opToken, String operatorType) {
        AccessRepository.provide().loginByOnceLogin(token, opToken, operatorType, new Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean bean) {
                if (viewRef.get() != null) {
                    viewRef.get().onLoginSuccess(bean);
                }
            }

            @Override
            public void onLoginFail(int code, String msg, String url, String params) {
                if (viewRef.get() != null) {
                    viewRef.get().onLoginFailed(code, msg, url, params);
                }
            }
        });
    }

    /** The one-click page: ui OneLoginView and its gamesdk twin. */
    public interface OneLoginPage {
        void onLoginSuccess(LoginInfoBean bean);

        void onLoginFailed(int code, String msg, String url, String params);
    }
}
