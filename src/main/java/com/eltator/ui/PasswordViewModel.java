/*
 * Submits a new password in the forgot-password flow and hands the outcome to an SmsCodePage.
 * submitNewPassword sends resetSession and password to AccessRepository.resetPassword. On success
 * the page gets the response with a null message; on failure it gets a null response with a
 * formatted error text. Both results are skipped once the page is gone.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;

public class PasswordViewModel extends AbsViewModel<SmsCodePage> {
    public interface PasswordCallback {
        void onResult(BaseDataV2 baseInfoV2, String msg);
    }

    public PasswordViewModel(SmsCodePage view) {
        super(view);
    }

    @Override
    public boolean isActive() {
        // True while view.get() still returns the page; every callback checks this, so a reply
        // arriving after the page is gone is dropped.
        return view.get() != null;
    }

    /**
     * 忘记密码提交  新密码
     *
     * @param userName    账号
     * @param password    新密码
     * @param resetSession 重置会话
     */
    public void submitNewPassword(String userName, String password, String resetSession) {
        AccessRepository.provide().resetPassword(resetSession, password, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                if (isActive()) {
                    view.get().onResult(data, null);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String string) {
                if (isActive()) {
                    // Example: code 1003 with text "expired" becomes "错误码：1003  expired", with two
                    // spaces before the text.
                    view.get().onResult(null, "错误码：" + code + "  " + string);
                }
            }
        });
    }
}
