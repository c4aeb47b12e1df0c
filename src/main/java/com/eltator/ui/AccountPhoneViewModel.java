/*
 * Asks AccessRepository whether an account has a bound phone number and shows a loading dialog
 * while the request runs. Each callback hides the dialog first, then passes the result or error to
 * the ResetPasswordAccountView only if isActive still finds the view.
 */
package com.eltator.ui;

import android.app.Activity;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;

public class AccountPhoneViewModel extends AbsViewModel<ResetPasswordAccountView> {

    public AccountPhoneViewModel(ResetPasswordAccountView resetPasswordView) {
        super(resetPasswordView);
    }

    @Override
    public boolean isActive() {
        // Active means the view held by the base class still resolves to a non-null object. Both
        // callbacks check this, so a view that is already gone receives nothing.
        return view.get() != null;
    }

    /**
     * 判断账号是否绑定手机号
     */
    public void checkPhoneBinding(Activity activity, String account) {
        LoadingDialogUtils.showLoading(activity);
        AccessRepository.provide().checkAccountHasPhone(account, new Contract.OnCheckAccountHasPhone() {
            @Override
            public void onCheckResult(CheckAccountHasPhoneBean checkAccountHasPhoneBean) {
                LoadingDialogUtils.hideLoading();
                if (isActive()) {
                    view.get().postLoginEvent(checkAccountHasPhoneBean);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                LoadingDialogUtils.hideLoading();
                if (isActive()) {
                    view.get().showErrorCode(errorCode, message);
                }
            }
        });
    }
}
