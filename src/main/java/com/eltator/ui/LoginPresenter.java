/*
 * Logs in with a plain username and password and routes the answer to a LoginPage held weakly, so
 * a pending request does not keep the page alive. Failures are reported and then shown through
 * showErrorCode; successes are split by error code.
 */
package com.eltator.ui;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.LoginInfoBean;

import java.lang.ref.WeakReference;

public class LoginPresenter {

    public WeakReference<LoginPage> viewRef;

    public LoginPresenter(LoginPage loginView) {
        viewRef = new WeakReference<>(loginView);
    }

    public void login(String username, String pwd) {
        AccessRepository.provide().loginByAccount(username, pwd, new Contract.LoginCallback() {

            @Override
            public void onLoginFail(int errorCode, String msg, String url, String data) {
                // The report is sent before the page check, so it happens even when the page is
                // already gone.
                LogReportUtils.getDefault().onLoginErrorReport(1, errorCode, msg, url, data);
                if (viewRef.get() != null) {
                    viewRef.get().showErrorCode(errorCode, msg);
                }
            }

            @Override
            public void onLoginSuccess(LoginInfoBean infoBean) {
                if (viewRef.get() != null) {
                    // Code 30050020 with data present opens the server-supplied dialog instead;
                    // every other code, including non-zero ones, reaches onLoginSuccess.
                    if (infoBean.getErrorCode() == 30050020 && infoBean.getData() != null) {
                        viewRef.get().showLoginErrorDialog(infoBean.getData().getDialog());

                    } else {
                        viewRef.get().onLoginSuccess(infoBean);
                    }
                }

            }
        });
    }

    /** The page that reports an account login: ui AccountLoginView and its gamesdk twin. */
    public interface LoginPage {
        void showErrorCode(int code, String msg);

        void showLoginErrorDialog(LoginInfoBean.Data.Dialog dialog);

        void onLoginSuccess(LoginInfoBean bean);
    }
}
