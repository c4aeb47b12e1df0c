package com.eltator.gamesdk.internal.eltator.com.proguard;

import android.app.Activity;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.eltator.eltator.proguard.MessageView;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.widget.LoadingDialog;

/**
 * phone check viewmodel
 */

public class PhoneCheckViewModel extends AbsViewModel<MessageView> {
    public PhoneCheckViewModel(MessageView view) {
        super(view);
    }

    /**
     * Shows a blocking loading dialog, then asks the repository whether the account has a phone
     * bound. The view gets the answer only while it is still attached.
     */
    public void checkAccountHasPhone2(Activity context, String account) {
        LoadingDialog.show(context);
        AccessRepository.provide().checkAccountHasPhone(account, new Contract.OnCheckAccountHasPhone() {
            @Override
            public void onCheckResult(CheckAccountHasPhoneBean bean) {
                // Dismiss comes before the liveness check, so the dialog closes even when the view
                // is already gone.
                LoadingDialog.dismiss();
                if (isActive()){
                    view.get().showCheckResult(bean);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMsg) {
                LoadingDialog.dismiss();
                if (isActive()){
                    view.get().showError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    protected boolean isActive() {
        // Active while the view reference still resolves. Every callback checks this first, so a
        // result that arrives late is dropped without an error.
        return view.get() != null;
    }
}
