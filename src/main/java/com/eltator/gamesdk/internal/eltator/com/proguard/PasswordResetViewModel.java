/*
 * Sends a password reset request through AccessRepository and reports the outcome to a
 * PasswordResetCallback. On success it passes the response with a null error. On failure it passes
 * null data with a message built from the error code and text.
 */
package com.eltator.gamesdk.internal.eltator.com.proguard;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;

public class PasswordResetViewModel extends AbsViewModel<PasswordResetViewModel.PasswordResetCallback> {
    public PasswordResetViewModel(PasswordResetCallback view) {
        super(view);
    }

    public void resetPassword(String account, String password, String resetCode) {
        // The repository takes the reset code first and then the new password.
        AccessRepository.provide().resetPassword(resetCode, password, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 baseData) {
                if (isActive()) {
                    view.get().onResult(baseData, null);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMsg) {
                if (isActive()) {
                    // For example, errorCode 1001 with errorMsg "timeout" gives "错误码：1001
                    // timeout", with two spaces before the text.
                    view.get().onResult(null, "错误码：" + errorCode + "  " + errorMsg);
                }
            }
        });
    }

    public interface PasswordResetCallback {
        void onResult(BaseDataV2 data, String errorMsg);
    }

    @Override
    protected boolean isActive() {
        // True while view.get() is non-null. Each callback checks this, so results are dropped
        // after that.
        return view.get() != null;
    }
}
