/*
 * Drives the two reset-code requests through AccessRepository: sending a code to a phone and
 * verifying a code for it. Each success has its own callback method, while both failures share
 * onFailure. The callback alone therefore cannot tell which request failed. Results are dropped
 * once isActive is false.
 */
package com.eltator.gamesdk.internal.eltator.com.proguard;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;

public class ResetCodeViewModel extends AbsViewModel<ResetCodeViewModel.ResetCodeCallback> {
    public ResetCodeViewModel(ResetCodeCallback view) {
        super(view);
    }

    public void sendResetCode(String phone) {
        // Nothing is stored here. The phone is used only for this request.
        AccessRepository.provide().resetSendCode(phone, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 baseData) {
                if (isActive()) {
                    view.get().onSendSuccess(baseData);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                if (isActive()) {
                    view.get().onFailure(code, msg);
                }
            }
        });
    }

    /**
     * Keeps no state from sendResetCode. Both the phone and the code come from the caller on every
     * call.
     */
    public void verifyResetCode(String phone, String resetCode) {
        AccessRepository.provide().resetVerifyCode(phone, resetCode, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 baseData) {
                if (isActive()) {
                    view.get().onVerifySuccess(baseData);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                if (isActive()) {
                    view.get().onFailure(code, msg);
                }
            }
        });
    }

    /**
     * onFailure receives the repository's code and message unchanged for both requests.
     */
    public interface ResetCodeCallback {
        void onSendSuccess(BaseDataV2 data);

        void onVerifySuccess(BaseDataV2 data);

        void onFailure(int code, String msg);
    }

    @Override
    protected boolean isActive() {
        return view.get() != null;
    }
}
