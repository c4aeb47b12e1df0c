/*
 * Drives the phone reset-code steps for a BindPhonePage. sendResetCode asks AccessRepository to
 * send a code to a phone, and submitVerifyCode sends the phone with the received code back for
 * checking. Each success goes to its own page method, while both failures share onError with the
 * raw code and text. Every callback is dropped when view.get() no longer returns the page.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;

public class ResetCodeViewModel extends AbsViewModel<BindPhonePage> {

    public interface ResetCodeCallback {
        void onSendCodeSuccess(BaseDataV2 data);

        void onVerifyCodeSuccess(BaseDataV2 data);

        void onError(int code, String msg);
    }

    public ResetCodeViewModel(BindPhonePage view) {
        super(view);
    }

    @Override
    public boolean isActive() {
        // Checked in every callback, since replies can arrive after the page has been released.
        return view.get() != null;
    }

    /**
     * 发送重置验证码
     *
     * @param phone 手机号
     */
    public void sendResetCode(String phone) {
        AccessRepository.provide().resetSendCode(phone, new Contract.OnCommonCallback() {
            @Override
            public void onDataNotAvailable(int code, String string) {
                if (isActive()) {
                    // The same onError serves both requests, so the page has to know which step it
                    // is in to interpret an error.
                    view.get().onError(code, string);
                }
            }

            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                if (isActive()) {
                    view.get().onSendCodeSuccess(data);
                }
            }
        });
    }

    /**
     * 重置验证码提交
     *
     * @param phone 手机号
     * @param code  验证码
     */
    public void submitVerifyCode(String phone, String code) {
        // Independent of sendResetCode here: nothing in this class checks that a code was sent
        // first.
        AccessRepository.provide().resetVerifyCode(phone, code, new Contract.OnCommonCallback() {


            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                if (isActive()) {
                    view.get().onVerifyCodeSuccess(data);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String string) {
                if (isActive()) {
                    view.get().onError(code, string);
                }
            }
        });
    }

}
