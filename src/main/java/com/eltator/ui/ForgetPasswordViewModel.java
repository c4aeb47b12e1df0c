/*
 * Wraps the AccessRepository calls for each forget-password step and routes each answer back to
 * the ForgetPasswordView held by the AbsViewModel base. Every callback checks isActive first, so
 * answers that arrive after the view is gone are dropped. The shared inner Callback sends every
 * data-unavailable error to onErrorCode, and each request chooses which view method receives its
 * success.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;

/**
 * The forget-password dialog's requests: the account's bound phone, the reset code, its check
 * and the new password. A failure goes to onErrorCode, which keeps the dialog on its step.
 */
public class ForgetPasswordViewModel extends AbsViewModel<ForgetPasswordViewModel.ForgetPasswordView> {

    /**
     * The dialog the answers go to: ui.ForgetPasswordDialog and its gamesdk twin
     * (eltator3.ForgetPasswordDialog).
     */
    public interface ForgetPasswordView {
        void onCheckAccount(CheckAccountHasPhoneBean result);

        void onSendCodeSuccess(BaseDataV2 data);

        void onResetVerifySuccess(BaseDataV2 data);

        void onRequestFailed(BaseDataV2 data);

        void onErrorCode(int code, String msg);
    }

    public ForgetPasswordViewModel(ForgetPasswordView view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        // Active means the base's view reference still returns a view; callers read view.get()
        // again after this check.
        return view.get() != null;
    }

    public void checkAccount(String account) {
        // checkAccountHasPhone has its own callback type, so it repeats the active check here
        // instead of using Callback.
        AccessRepository.provide().checkAccountHasPhone(account, new Contract.OnCheckAccountHasPhone() {
            @Override
            public void onCheckResult(CheckAccountHasPhoneBean bean) {
                if (isActive()) {
                    view.get().onCheckAccount(bean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                if (isActive()) {
                    view.get().onErrorCode(code, msg);
                }
            }
        });
    }

    public void sendVerifyCode(String account) {
        AccessRepository.provide().resetSendCode(account, new Callback() {
            @Override
            void onSuccess(ForgetPasswordView dialog, BaseDataV2 data) {
                dialog.onSendCodeSuccess(data);
            }
        });
    }

    public void verifyCode(String code, String phoneSessionId) {
        // The repository takes the session first and the code second, the reverse of this method's
        // parameter order.
        AccessRepository.provide().resetVerifyCode(phoneSessionId, code, new Callback() {
            @Override
            void onSuccess(ForgetPasswordView dialog, BaseDataV2 data) {
                dialog.onResetVerifySuccess(data);
            }
        });
    }

    /**
     * The last step: the dialog closes with the server's message either way.
     */
    public void resetPassword(String password, String resetSessionId) {
        // The same order swap applies here: the reset session id goes before the password.
        AccessRepository.provide().resetPassword(resetSessionId, password, new Callback() {
            @Override
            void onSuccess(ForgetPasswordView dialog, BaseDataV2 data) {
                dialog.onRequestFailed(data);
            }
        });
    }

    /**
     * It is not static, so it can read the outer view and isActive; subclasses only supply
     * onSuccess, which receives a view already checked to be non-null.
     */
    private abstract class Callback implements Contract.OnCommonCallback {
        abstract void onSuccess(ForgetPasswordView dialog, BaseDataV2 data);

        @Override
        public void onRequestSuccess(BaseDataV2 data) {
            if (isActive()) {
                onSuccess(view.get(), data);
            }
        }

        @Override
        public void onDataNotAvailable(int code, String msg) {
            if (isActive()) {
                view.get().onErrorCode(code, msg);
            }
        }
    }
}
