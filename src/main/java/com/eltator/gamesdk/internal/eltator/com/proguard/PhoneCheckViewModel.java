/*
 * Asks AccessRepository whether an account has a phone number and forwards the result or error to
 * a ResetPasswordAccountView. A loading dialog stays up from the request until either callback
 * runs.
 */
package com.eltator.gamesdk.internal.eltator.com.proguard;

import android.app.Activity;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.ui.ResetPasswordAccountView;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.ui.LoadingDialogUtils;

/**
 * phone check viewmodel
 */

public class PhoneCheckViewModel extends AbsViewModel<ResetPasswordAccountView> {
    public PhoneCheckViewModel(ResetPasswordAccountView view) {
        super(view);
    }

    public void checkAccountHasPhone(Activity context, String account) {
        LoadingDialogUtils.show(context);
        // Only one of the two callbacks below runs for a request, and each of them closes the
        // dialog.
        AccessRepository.provide().checkAccountHasPhone(account, new Contract.OnCheckAccountHasPhone() {
            @Override
            public void onCheckResult(CheckAccountHasPhoneBean bean) {
                // The dialog is dismissed before the isActive check, so it closes even when the
                // view is gone.
                LoadingDialogUtils.dismiss();
                if (isActive()){
                    // The bean is handed to postLoginEvent as received.
                    view.get().postLoginEvent(bean);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMsg) {
                LoadingDialogUtils.dismiss();
                if (isActive()){
                    // The repository's code and message reach showErrorCode unchanged.
                    view.get().showErrorCode(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    protected boolean isActive() {
        return view.get() != null;
    }
}
