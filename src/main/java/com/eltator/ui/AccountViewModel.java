/*
 * Drives an account-upgrade screen through three requests: send an SMS code, check the code, and
 * upgrade the account. Each request turns on the view's loading indicator, calls a repository, and
 * in either callback turns it off and passes the result or error back to the view. The view is
 * read through view.get(), which isActive() treats as possibly null. Every callback checks
 * isActive() first, so a reply that arrives after the view is gone or destroyed is dropped. The
 * code enforces no order between the three requests.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountUpgradeFragment;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * @description: 账号升级
 */
public class AccountViewModel extends AbsViewModel<AccountUpgradeFragment> {
    public AccountViewModel(AccountUpgradeFragment view) {
        super(view);
    }

    @Override
    public boolean isActive() {
        // True only while view.get() returns a view that is not destroyed. All six callbacks below
        // depend on this before touching the view.
        return view.get()!= null && !view.get().isDestroyed();
    }

    /**
     * 发送短信验证码
     * @param account 当前账号
     */
    public void sendVerifyCode(String account) {
        // Unlike the callbacks, this line is not guarded by isActive(), so callers must invoke it
        // while the view is present.
        view.get().setLoadingIndicator(true);
        // "5" is passed as given: it names the upgrade SMS.
        BusinessRepository.provide().sendVerifyCode(account, "5",
                null, new Contract.GetDataCommonCallBack() {
                    @Override
                    public void onDataNotAvailable(int errorCode, String msg) {
                        if (isActive()) {
                            view.get().setLoadingIndicator(false);
                            view.get().showError(errorCode, msg);
                        }
                    }

                    @Override
                    public void onSuccess(BaseDataV2 result) {
                        if (isActive()) {
                            view.get().setLoadingIndicator(false);
                            view.get().onVerifyCodeSent(result);
                        }
                    }
                });

    }

    /**
     * 校验验证码
     * @param verifyCode 用户输入的验证码
     */
    public void checkVerifyCode(String verifyCode) {
        view.get().setLoadingIndicator(true);
        // The account being checked comes from the global session's username, not from a
        // parameter, so the session must be populated before this call.
        BusinessRepository.provide().checkVerifyCode(TwBaseInfo.gSessionObj.getUname(), verifyCode, null,
                new Contract.GetDataCommonCallBack() {
                    @Override
                    public void onDataNotAvailable(int errorCode, String msg) {
                        if (isActive()) {
                            view.get().setLoadingIndicator(false);
                            view.get().showError(errorCode, msg);
                        }
                    }

                    @Override
                    public void onSuccess(BaseDataV2 result) {
                        if (isActive()) {
                            view.get().setLoadingIndicator(false);
                            view.get().onPhoneVerified(result);
                        }
                    }
                });
    }

    /**
     * 校验通过，升级账号
     */
    public void upgradeAccount(String accountId, String pass, String phone, String verifyCode) {
        view.get().setLoadingIndicator(true);
        // The upgrade goes through AccessRepository, which uses a different callback contract; its
        // success method is onRequestSuccess rather than onSuccess.
        AccessRepository.provide().accountUpgrade(accountId, pass, phone, verifyCode,
                new com.eltator.gamesdk.data.source.access.Contract.OnCommonCallback() {
            @Override
            public void onDataNotAvailable(int errorCode, String msg) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showError(errorCode, msg);
                }
            }

            @Override
            public void onRequestSuccess(BaseDataV2 result) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().onUpgradeSuccess(result);
                }
            }
        });

    }
}
