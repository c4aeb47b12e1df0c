/*
 * Runs an account login for the credentials in an Access and routes the answer to a LoginPage held
 * through a weak reference, so a pending request does not keep the page alive. Failures go to
 * showErrorCode, and successes are split by error code.
 */
package com.eltator.ui;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.model.vo.Access;
import com.eltator.gamesdk.net.model.LoginInfoBean;

import java.lang.ref.WeakReference;

public class AccountLoginPresenter {

    public WeakReference<LoginPage> viewRef;

    public AccountLoginPresenter(LoginPage loginView) {
        viewRef = new WeakReference<>(loginView);
    }

    public void login(Access access) {
        AccessRepository.provide().loginByAccount(access.getUserName(), access.getPassword(), new Contract.LoginCallback() {

            // Unlike LoginPresenter, failures are not sent to LogReportUtils; a page that is
            // already gone gets nothing.
            @Override
            public void onLoginFail(int errorCode, String msg, String url, String data) {


                if (viewRef.get() != null) {
                    viewRef.get().showErrorCode(errorCode, msg);
                }
            }

            @Override
            public void onLoginSuccess(LoginInfoBean bean) {
                if (viewRef.get() != null) {
                    // Error code 30050020 with data present shows the server-supplied dialog
                    // instead of finishing the login; any other code, zero or not, is passed on as
                    // a success.
                    if (bean.getErrorCode() == 30050020 && bean.getData() != null) {
                        viewRef.get().showLoginError(bean.getData().getDialog());
                    } else {
                        viewRef.get().onLoginSuccess(bean);
                    }

                }
            }
        });
    }

    /** The page that reports a quick login: ui FastLoginView and its gamesdk twin. */
    public interface LoginPage {
        void showErrorCode(int code, String msg);

        void showLoginError(LoginInfoBean.Data.Dialog dialog);

        void onLoginSuccess(LoginInfoBean bean);
    }
}
