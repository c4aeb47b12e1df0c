/*
 * Drives the phone binding screen: it sends a verification code, checks it, and binds the phone.
 * Each of these is one repository request whose reply goes to a BindPhoneView method, and every
 * failure goes to the same showError. Nothing here enforces the order of the three calls; the view
 * chooses it.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.internal.usercenter.view.BindPhoneView;
import com.eltator.gamesdk.net.model.BaseDataV2;

import java.util.HashMap;

public class BindPhoneViewModel extends AbsViewModel<BindPhoneView> {

    public BindPhoneViewModel(BindPhoneView view) {
        super(view);
    }

    @Override
    public boolean isActive() {
        // Only checks that the view is still referenced, not whether it is destroyed, unlike the
        // other view models here.
        return view.get() != null;
    }


    public void sendVerifyCode(String mUsername,
                                String mPhoneNum,
                                String mType
    ) {
        // The phone number travels in a map under the key "phone", while the username and type go
        // as separate arguments.
        HashMap<String, String> extra = new HashMap<>();
        extra.put("phone", mPhoneNum);
        // No loading indicator is shown for any of these requests.
        BusinessRepository.provide().sendVerifyCode(mUsername, mType, extra, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 data) {
                if (isActive()) {
                    view.get().showSendVerifyCodeSuccess(data);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                if (isActive()) {
                    view.get().showError(code, msg);
                }
            }
        });
    }

    public void checkVerifyCode(String mUsername,
                                 String checkCode,
                                 String mPhoneNum) {

        // Sends the same "phone" extra as sendVerifyCode, alongside the code being checked.
        HashMap<String, String> extra = new HashMap<>();
        extra.put("phone", mPhoneNum);
        BusinessRepository.provide().checkVerifyCode(mUsername, checkCode, extra, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 data) {
                if (isActive()) {
                    view.get().showCheckVerifyCodeSuccess(data);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                if (isActive()) {
                    view.get().showError(code, msg);
                }
            }
        });
    }

    public void bindPhone(String mPhoneNum,
                          String mCheckCode) {
        // Unlike the two code requests, binding goes through AccessRepository and sends only the
        // phone and code, with no username.
        AccessRepository.provide().bindPhone(mPhoneNum, mCheckCode, new com.eltator.gamesdk.data.source.access.Contract.OnBindPhoneCallback() {
            @Override
            public void onBindPhoneSuccess(BaseDataV2 data) {
                if (isActive()) {
                    view.get().showBindPhoneSuccess(data);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {

                if (isActive()) {
                    view.get().showError(code, msg);
                }
            }
        });
    }
}
