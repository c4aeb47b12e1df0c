/*
 * Drives the connect SDK's startup, reporting and payment requests, giving each repository call a
 * callback that reports back to the TwConnectSDK view. Every callback that touches the view first
 * checks isActive, which only tests that view.get() is non-null, so results arriving after the
 * view is gone are dropped. Some steps run regardless of the view: the stored flags for the
 * install and simulator reports, the saved domain JSON and init data, and closing the loading
 * dialog on every order outcome. initSdk chains into loadLoginSwitch on success, and loadDomain
 * reports success to the view even when the request fails, so the caller's sequence continues
 * either way.
 */
package com.eltator.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.base.dialog.TwLoadingDialog;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.data.source.order.OrderRepository;
import com.eltator.gamesdk.net.model.AnnouncementBean;
import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.net.model.BackupDomainUrlBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.GetOrderResult;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.SwitchPlatformBean;
import com.eltator.gamesdk.net.model.VersionUpdateBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.versionupdates.VersionUpdateManager;

public class ConnectViewModel extends AbsViewModel<TwConnectSDK> {

    /**
     * Preference key under which loadDomain saves the fetched domain bean as JSON. Only the
     * success path writes it, so a failed request leaves any earlier saved value in place.
     */
    private final String localDomainTag = "localDomaintag";

    public ConnectViewModel(TwConnectSDK view) {
        super(view);
    }

    /**
     * A failure here passes true as the last argument of showInitFailTipsDialog, whereas the init
     * and login-switch failures pass false.
     */
    public void requestInitBefore() {
        BusinessRepository.provide().loadInitBeforeData(new Contract.GetInitBeforeDataCallBack() {
            @Override
            public void onInitBeforeDataLoad(InitBeforeBean bean) {
                if (isActive()) {
                    view.get().requestInitBeforeSuccess(bean);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {
                if (isActive()) {
                    view.get().showInitFailTipsDialog(view.get().getActivity(), errorCode, errorMessage, true);
                }
            }
        });
    }

    /**
     * Hands any update data to VersionUpdateManager without checking isActive, so it runs with the
     * given context even after the view is gone. Failures are ignored.
     */
    public void checkUpdate(final Context context) {
        BusinessRepository.provide().loadUpdateData(new Contract.GetUpdateDataCallBack() {
            @Override
            public void onUpdateDataSuccess(VersionUpdateBean bean) {
                VersionUpdateManager.getInstance().handleUpdate(context, bean);
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Reports the install at most once per app id, because the flag key joins a fixed prefix with
     * TwBaseInfo.gAppId. Appending an empty string turns the stored value into text before the
     * compare. With no network or a stored yes, nothing is sent, and a failed report leaves the
     * flag unset, so a later call tries again.
     */
    public void reportInstall(final Context context) {
        if (!"yes".equals(SPUtils.get(context, "tanwanflag" + TwBaseInfo.gAppId, "no") + "") && Util.isNetworkConnected(context)) {
            BusinessRepository.provide().reportInstall(new Contract.GetInstallCallBack() {
                @Override
                public void onInstallSuccess(BaseDataV2 bean) {
                    SPUtils.put(context, "tanwanflag" + TwBaseInfo.gAppId, "yes");
                }

                @Override
                public void onDataNotAvailable(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Sends the simulator report only when TwBaseInfo.gDes is non-empty, the SIMULATOR marker is
     * not yet stored and the network is up. The marker is written only on success, so a failure
     * allows a retry on the next call.
     */
    public void reportSimulator(final Context context) {

        if (!TextUtils.isEmpty(TwBaseInfo.gDes) && !(SPUtils.get(context, "SIMULATOR", "") + "").equals("SIMULATOR") && Util.isNetworkConnected(context)) {

            BusinessRepository.provide().reportSimulator(new Contract.GetSimulatorCallBack() {
                @Override
                public void onReportSuccess(BaseDataV2 baseDataV2) {
                    SPUtils.put(context, "SIMULATOR", "SIMULATOR");
                }

                @Override
                public void onDataNotAvailable(int errorCode, String errorMessage) {

                }
            });

        }
    }

    /**
     * On success the bean goes to BaseService and is saved as JSON; on failure BaseService gets
     * null. Both paths then call requestDomainSuccess, so the view moves on whether or not backup
     * domains were loaded.
     */
    public void loadDomain(final Context context) {

        BusinessRepository.provide().loadDomainData(new Contract.GetDomainDataCallBack() {
            @Override
            public void onLoadDomainDataSuccess(BackupDomainUrlBean bean) {
                BaseService.setBackupDomainUrlBean(context, bean);
                SPUtils.put(context, localDomainTag, JsonUtils.toJson(bean));
                if (isActive()) {
                    view.get().requestDomainSuccess();
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {
                // Only the value held by BaseService is cleared; the JSON saved by an earlier
                // success stays in storage.
                BaseService.setBackupDomainUrlBean(context, null);
                if (isActive()) {
                    view.get().requestDomainSuccess();
                }
            }
        });
    }

    /**
     * Handles the view the same way as showAnnouncement but goes through the after-login
     * repository call. Failures show nothing.
     */
    public void showAnnouncementAfterLogin(String appId, String siteId) {

        BusinessRepository.provide().loadAnnouncementDialogAfterLogin(appId, siteId, new Contract.GetAnnouncementDialogCallback() {
            @Override
            public void onAnnouncementDialogSuccess(AnnouncementBean bean) {
                if (isActive()) {
                    view.get().showAnnouncementDialog(bean);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Saves the init bean as JSON before checking it for null. It then copies a non-empty privacy
     * URL into BaseService.XIEYIHTML and requests the login switch for the current channel and
     * site id.
     */
    public void initSdk(final Activity activity) {

        BusinessRepository.provide().loadInitData(new Contract.GetInitCallBack() {
            @Override
            public void onInitSuccess(InitBean bean) {
                try {
                    SPUtils.put(activity, "INITLOGINDATA", JsonUtils.toJson(bean));
                    if (bean != null && !TextUtils.isEmpty(bean.getData().getUiConfig().getUserPrivacyUrl())) {
                        BaseService.XIEYIHTML = bean.getData().getUiConfig().getUserPrivacyUrl();
                    }
                    // Runs whether or not the view is active. Any exception above, for example a
                    // null data or uiConfig, skips this call and shows the init failure instead.
                    loadLoginSwitch(TwBaseInfo.gChannelId, (CommonFunctionUtils.getSiteId(activity)));

                } catch (Exception e) {
                    e.printStackTrace();
                    if (isActive()) {
                        // Any exception in the success handling is reported with the fixed code
                        // -306 and a fixed message, separate from the server codes passed through
                        // in onDataNotAvailable.
                        view.get().showInitFailTipsDialog(activity, -306, "数据解析失败", false);
                    }
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {

                if (isActive()) {
                    view.get().showInitFailTipsDialog(activity, errorCode, errorMessage, false);
                }
            }
        });

    }

    public void showAnnouncement(String appId, String siteId) {

        BusinessRepository.provide().loadAnnouncementDialog(appId, siteId, new Contract.GetAnnouncementDialogCallback() {
            @Override
            public void onAnnouncementDialogSuccess(AnnouncementBean bean) {
                if (isActive()) {
                    view.get().showAnnouncementDialog(bean);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {

            }
        });


    }

    /**
     * Passes the platform value to loginTypeResult as text by appending an empty string, so an int
     * 2 reaches the view as "2".
     */
    public void loadLoginSwitch(String channelId, String siteId) {

        BusinessRepository.provide().loadLoginSwitch(channelId, siteId, new Contract.GetLoginSwitchCallBack() {

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {
                if (isActive()) {
                    view.get().showInitFailTipsDialog(view.get().getActivity(), errorCode, errorMessage, false);
                }
            }

            @Override
            public void onLoginSwitch(SwitchPlatformBean mSwitchPlatformBean) {
                if (isActive()) {
                    view.get().loginTypeResult(mSwitchPlatformBean.getData().getPlatform() + "");
                }
            }
        });


    }

    /**
     * Stores the login info in the shared session object only while the view is active, so a
     * result that arrives after the view is gone is discarded rather than saved. A failure shows a
     * toast with the code and message.
     */
    public void loadLoginInfo(final Context context, String token) {

        AccessRepository.provide().loadLoginInfoData(token, new com.eltator.gamesdk.data.source.access.Contract.LoginCallback() {

            @Override
            public void onLoginSuccess(LoginInfoBean bean) {
                if (isActive()) {
                    TwBaseInfo.gSessionObj.setInfoBean(context, bean);
                }
            }

            @Override
            public void onLoginFail(int errorCode, String errorMsg, String url, String params) {
                if (isActive()) {
                    ToastUtils.toastShow(context, "更新信息失败（错误码：" + errorCode + "   " + errorMsg + "） ");
                }
            }
        });

    }

    /**
     * Sends the role report and ignores both outcomes, so callers get no signal of success or
     * failure.
     */
    public void reportRole(String type, String action, TWUserExtraData data) {
        BusinessRepository.provide().roleReport(type, action, data, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 bean) {

            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Shows the loading dialog before the request. Each of the three outcomes cancels it before
     * the isActive check, so the dialog is closed even when the view is gone.
     */
    public void pay(Activity activity, String userId, String userName, final TWPayParams payParams) {
        TwLoadingDialog.showDialogForLoading(activity);
        OrderRepository.provide().loadOrder(userId, userName, payParams, new com.eltator.gamesdk.data.source.order.Contract.LoadOrderCallback() {
            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {
                TwLoadingDialog.cancelDialogForLoading();
                if (isActive()) {
                    view.get().getOrderFail(errorCode, errorMessage);
                }
            }

            @Override
            public void onGetOrderSuccess(GetOrderResult getOrderResult) {
                TwLoadingDialog.cancelDialogForLoading();
                if (isActive()) {
                    view.get().getOrderSuccess(payParams, getOrderResult);
                }
            }

            @Override
            public void onGetOrderFailData(GetOrderResult getOrderResult) {
                TwLoadingDialog.cancelDialogForLoading();
                if (isActive()) {

                    // a "dialog" response carries a limit message to show instead of a plain failure
                    if (getOrderResult.getData() != null && getOrderResult.getData().getDialogData() != null && getOrderResult.getData().getDialogData().getPlayero().equals("dialog")) {
                        // Without inner data there is no button or message to show, so the result
                        // falls back to getOrderFail.
                        if (getOrderResult.getData().getDialogData().getData() != null) {
                            AntiOauthContent antiOauthContent = getOrderResult.getData().getDialogData().getData().getButton();
                            view.get().getOrderLimit(antiOauthContent, getOrderResult.getData().getDialogData().getData().getMsge());
                        } else {
                            view.get().getOrderFail(getOrderResult.getErrorCode(), getOrderResult.getErrorMessage());
                        }

                    } else {

                        view.get().getOrderFail(getOrderResult.getErrorCode(), getOrderResult.getErrorMessage());
                    }


                }
            }
        });
    }

    /**
     * Handles the loading dialog the same way as pay, but passes openId to the channel order call.
     * A failed order always goes to getOrderFail, without the limit-dialog check that pay does.
     */
    public void payByChannel(Activity activity, String userId, String userName, String openId, final TWPayParams payParams) {
        TwLoadingDialog.showDialogForLoading(activity);
        OrderRepository.provide().loadOrderByChannel(userId, userName, openId, payParams, new com.eltator.gamesdk.data.source.order.Contract.LoadOrderCallback() {
            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {
                TwLoadingDialog.cancelDialogForLoading();
                if (isActive()) {
                    view.get().getOrderFail(errorCode, errorMessage);
                }
            }

            @Override
            public void onGetOrderSuccess(GetOrderResult getOrderResult) {
                TwLoadingDialog.cancelDialogForLoading();
                if (isActive()) {
                    view.get().getOrderSuccess(payParams, getOrderResult);
                }
            }

            @Override
            public void onGetOrderFailData(GetOrderResult getOrderResult) {
                TwLoadingDialog.cancelDialogForLoading();
                if (isActive()) {
                    view.get().getOrderFail(getOrderResult.getErrorCode(), getOrderResult.getErrorMessage());
                }
            }
        });
    }

    /**
     * Active means only that the view reference still yields an object. It does not check whether
     * the view's activity is finishing.
     */
    @Override
    protected boolean isActive() {
        return view.get() != null;
    }
}
