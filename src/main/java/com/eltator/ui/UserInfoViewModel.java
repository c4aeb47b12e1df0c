/*
 * Backs AccountFragment with two requests. loadVipInfo fetches VIP data behind the fragment's
 * spinner. updateLoginInfo reloads login info for a session under a shared loading dialog, stores
 * it in the global session object and then calls back. Replies are only acted on while the
 * fragment exists and is not destroyed.
 */
package com.eltator.ui;

import android.app.Activity;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountFragment;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;

public class UserInfoViewModel extends AbsViewModel<AccountFragment> {

    public UserInfoViewModel(AccountFragment view) {
        super(view);
    }

    @Override
    public boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }

    public void loadVipInfo() {
        // Must be called while the fragment exists, because view.get() is not checked here.
        view.get().setLoadingIndicator(true);
        BusinessRepository.provide().loadVipInfo(new Contract.GetVipInfoCallBack() {
            @Override
            public void onVipInfoSuccess(VipInfoBean result) {
                if (UserInfoViewModel.this.isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showVipInfo(result);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String msg) {
                if (UserInfoViewModel.this.isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showError(errorCode, msg);
                }
            }
        });
    }

    public void updateLoginInfo(Activity mActivity, String sessionId, final AccountFragment.SuccessCallback callback) {
        // Loading uses LoadingDialogUtils on the given activity, not the fragment's spinner.
        LoadingDialogUtils.showLoading(mActivity);
        AccessRepository.provide().loadLoginInfoData(
                sessionId,
                new com.eltator.gamesdk.data.source.access.Contract.LoginCallback() {
                    @Override
                    public void onLoginSuccess(LoginInfoBean loginInfoBean) {
                        if (UserInfoViewModel.this.isActive()) {
                            LoadingDialogUtils.dismissLoading();
                            // Session info is stored before the callback runs, so the callback can
                            // read the new values.
                            TwBaseInfo.gSessionObj.setInfoBean(mActivity, loginInfoBean);
                            if (callback != null) {
                                // callback may be null, in which case only the stored info
                                // changes.
                                callback.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onLoginFail(int errorCode, String msg, String url, String params) {
                        if (UserInfoViewModel.this.isActive()) {
                            LoadingDialogUtils.dismissLoading();
                            // Failure shows a toast carrying the error code and server message,
                            // and the callback is not called.
                            ToastUtils.toastShow(mActivity, "更新信息失败（错误码：" + errorCode + "   " + msg + "） ");
                        }
                    }
                }
        );
    }
}
