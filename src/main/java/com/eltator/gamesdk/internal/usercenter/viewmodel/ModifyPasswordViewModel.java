/*
 * Drives the change-password page through server calls. sendVerifyCode asks for an SMS code.
 * verifyCode checks it for the session's account and keeps it in checkedCode. modifyPassword sends
 * the old and new passwords together with that kept code. Each call turns the page's loading
 * indicator on, and each answer turns it off and shows success or the error, but only while
 * isActive says the page still exists.
 */
package com.eltator.gamesdk.internal.usercenter.viewmodel;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * Change password: with a bound phone an SMS code is sent and checked first, and the checked code
 * goes with the new password in place of the old one.
 */
public class ModifyPasswordViewModel extends AbsViewModel<ModifyPasswordViewModel.ModifyPasswordView> {
    /**
     * SMS type of the password change.
     */
    public static final String SMS_TYPE = "2";

    /**
     * The change-password page, as this view model calls it.
     */
    public interface ModifyPasswordView {
        boolean isDestroyed();

        void setLoadingIndicator(boolean loading);

        void onCodeSent();

        void showPasswordForm();

        void onPasswordModified();

        void showError(int code, String msg);
    }

    /**
     * Set only by a successful verifyCode and never cleared. Every later modifyPassword sends it,
     * so until a check succeeds the initial value goes out.
     */
    private String checkedCode = "";

    public ModifyPasswordViewModel(ModifyPasswordView view) {
        super(view);
    }

    /**
     * False once the view reference is cleared or the page says it is destroyed. Every answer
     * checks this before touching the view.
     */
    @Override
    public boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }

    public void sendVerifyCode(String uname) {
        // The view is used here without an isActive check, so this must be called while the page
        // is alive.
        view.get().setLoadingIndicator(true);
        BusinessRepository.provide().sendVerifyCode(uname, SMS_TYPE, null, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 baseData) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().onCodeSent();
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showError(code, message);
                }
            }
        });
    }

    public void verifyCode(final String code) {
        view.get().setLoadingIndicator(true);
        // Checks the code against the logged-in session's account, not a passed name, so
        // TwBaseInfo.gSessionObj must be set.
        BusinessRepository.provide().checkVerifyCode(TwBaseInfo.gSessionObj.getUname(), code, null, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 baseData) {
                // Stored before the isActive check, so a code checked after the page closed is
                // still kept for a later modifyPassword.
                checkedCode = code;
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showPasswordForm();
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showError(errorCode, message);
                }
            }
        });
    }

    /**
     * The old password, or (after an SMS check) an empty one and the checked code.
     */
    public void modifyPassword(String uname, String oldPwd, String newPwd) {
        view.get().setLoadingIndicator(true);
        // The access repository's callback type shares its simple name with the business one,
        // hence the full name. checkedCode goes with every request, whatever oldPwd holds.
        AccessRepository.provide().modifyPassword(oldPwd, newPwd, checkedCode, new com.eltator.gamesdk.data.source.access.Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().onPasswordModified();
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showError(code, message);
                }
            }
        });
    }
}
