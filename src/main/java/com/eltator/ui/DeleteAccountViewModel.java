/*
 * Sends an account deletion request through AccessRepository, carrying uid, session, ID card
 * number and real name. It reports the outcome to a DeleteAccountView and shows a spinner while it
 * waits.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;

public class DeleteAccountViewModel extends AbsViewModel<DeleteAccountViewModel.DeleteAccountView> {

    /**
     * The real-name delete page (gamesdk DeleteAccountRealNameFragment and its twin
     * DeleteAccountController), as this view model calls it.
     */
    public interface DeleteAccountView {
        boolean isDestroyed();

        void setLoadingIndicator(boolean loading);

        void showDeleteSuccessDialog(BaseDataV2 data);

        void showErrorToast(int code, String message);
    }

    public DeleteAccountViewModel(DeleteAccountView deleteAccountFragment) {
        super(deleteAccountFragment);
    }

    @Override
    public boolean isActive() {
        // Also null-checks the view reference itself before dereferencing it.
        return view != null && view.get() != null && !view.get().isDestroyed();
    }

    /**
     * 删除账号
     */
    public void deleteAccount(String uid, String sessionId, String idCard, String realName) {
        // Uses view.get() unchecked, so call this only while the view exists.
        view.get().setLoadingIndicator(true);
        AccessRepository.provide().deleteAccount(uid, sessionId,idCard,realName, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                // Replies that arrive after the view is destroyed are dropped, leaving nothing to
                // update.
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showDeleteSuccessDialog(data);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String msg) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    // Errors pass the server code and message straight to the toast.
                    view.get().showErrorToast(errorCode, msg);
                }

            }
        });
    }
}
