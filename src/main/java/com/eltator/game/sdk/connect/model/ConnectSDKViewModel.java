/*
 * Sits between the TwConnectSDK view and the business, access and order repositories. Each public
 * method starts one asynchronous request, and its callback forwards the result to a view method.
 * Most of these view calls are guarded by isActive, so nothing reaches a view reference that has
 * gone null. Init follows a chain: loadInitData saves the response and then calls loadLoginSwitch,
 * whose platform value goes to loginTypeResult. The order methods show a loading dialog that every
 * callback closes. reportInstall and reportSimulator keep SharedPreferences flags so that each
 * sends at most one successful report.
 */
package com.eltator.game.sdk.connect.model;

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
import com.eltator.gamesdk.data.source.order.Contract;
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

/**
 * The view is reached through view.get(), which can return null, so callbacks check isActive
 * before touching it.
 */
public class ConnectSDKViewModel extends AbsViewModel<TwConnectSDK> {


    public ConnectSDKViewModel(TwConnectSDK view) {
        super(view);
    }

    /**
     * The platform value is turned into text by concatenation, so a platform of 2 is passed as
     * "2". On failure the init-fail dialog gets false as its last argument, the same as init
     * failures. loadInitBeforeData passes true there.
     */
    public void loadLoginSwitch(String channelId, String siteId) {
        BusinessRepository.provide().loadLoginSwitch(channelId, siteId, new com.eltator.gamesdk.data.source.business.Contract.GetLoginSwitchCallBack() {
            @Override
            public void onLoginSwitch(SwitchPlatformBean switchPlatformBean) {
                if (isActive()) {
                    view.get().loginTypeResult("" + switchPlatformBean.getData().getPlatform());
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (isActive()) {
                    view.get().showInitFailTipsDialog(view.get().getActivity(), code, message, false);
                }
            }
        });
    }

    /**
     * A success hands the whole InitBeforeBean to the view, and a failure shows the init-fail
     * dialog with the flag set to true.
     */
    public void loadInitBeforeData() {
        BusinessRepository.provide().loadInitBeforeData(new com.eltator.gamesdk.data.source.business.Contract.GetInitBeforeDataCallBack() {
            @Override
            public void onInitBeforeDataLoad(InitBeforeBean initBeforeBean) {
                if (isActive()) {
                    view.get().requestInitBeforeSuccess(initBeforeBean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (isActive()) {
                    view.get().showInitFailTipsDialog(view.get().getActivity(), code, message, true);
                }
            }
        });
    }

    /**
     * The SharedPreferences key under which the backup-domain response is cached as JSON.
     */
    private final String LOCALDOMAINTAG = "localDomaintag";

    /**
     * Both outcomes call requestDomainSuccess, so the view goes on even when the domain request
     * fails. A failure clears the BaseService value but leaves any cached JSON in preferences.
     */
    public void loadDomainData(Context context) {
        BusinessRepository.provide().loadDomainData(new com.eltator.gamesdk.data.source.business.Contract.GetDomainDataCallBack() {
            @Override
            public void onLoadDomainDataSuccess(BackupDomainUrlBean backupDomainUrl) {
                // The domain is stored and cached even when the view is gone. Only the view
                // notification depends on isActive.
                BaseService.setBackupDomainUrlBean(context, backupDomainUrl);
                SPUtils.put(context,LOCALDOMAINTAG,JsonUtils.toJson(backupDomainUrl));
                if (isActive()) {
                    view.get().requestDomainSuccess();
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                BaseService.setBackupDomainUrlBean(context, null);
                if (isActive()) {
                    view.get().requestDomainSuccess();
                }
            }
        });
    }

    public void loadInitData(final Activity activity) {
        BusinessRepository.provide().loadInitData(new com.eltator.gamesdk.data.source.business.Contract.GetInitCallBack() {
            @Override
            public void onInitSuccess(InitBean initBean) {
                try {
                    // The init response is saved before any check. An exception in the chained
                    // getters skips the login-switch request and shows the init failure instead.
                    SPUtils.put(activity, "INITLOGINDATA", JsonUtils.toJson(initBean));
                    if (initBean != null && !TextUtils.isEmpty(initBean.getData().getUiConfig().getUserPrivacyUrl())) {
                        // The privacy URL is overwritten only when the response holds a non-empty
                        // one. Otherwise the earlier value stays.
                        BaseService.XIEYIHTML = initBean.getData().getUiConfig().getUserPrivacyUrl();
                    }
                    // A successful init chains straight into the login-switch request. The view
                    // itself is not told of the success.
                    loadLoginSwitch(TwBaseInfo.gChannelId, CommonFunctionUtils.getSiteId(activity));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isActive()) {
                        // Exceptions while saving or reading the response are reported with the
                        // fixed code -306, kept apart from server error codes.
                        view.get().showInitFailTipsDialog(activity, -306, "数据解析失败", false);
                    }
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (isActive()) {
                    view.get().showInitFailTipsDialog(activity, code, message, false);
                }
            }
        });
    }

    /**
     * 下单
     *
     * @param activity 关联Activity
     */
    public void createOrder(Activity activity, String userId, String userName, TWPayParams params) {
        // The dialog opens before the request. Each of the three callbacks closes it before
        // checking isActive, so it closes even when the view is gone.
        TwLoadingDialog.showDialogForLoading(activity);
        OrderRepository.provide().loadOrder(userId, userName, params,
                new Contract.LoadOrderCallback() {
                    @Override
                    public void onGetOrderSuccess(GetOrderResult getOrderResult) {
                        TwLoadingDialog.cancelDialogForLoading();
                        if (isActive()) {
                            view.get().getOrderSuccess(params, getOrderResult);
                        }
                    }




                    @Override
                    public void onGetOrderFailData(GetOrderResult getOrderResult) {
                        TwLoadingDialog.cancelDialogForLoading();
                        if (isActive()) {
                            // A limit case needs data, dialog data, and a playero value equal to
                            // "dialog". Then the nested data decides: if it is present, the view
                            // gets its button content and message through getOrderLimit. Every
                            // other case goes to getOrderFail with the result's own error code and
                            // message.
                            if (getOrderResult.getData() != null && getOrderResult.getData().getDialogData() != null && getOrderResult.getData().getDialogData().getPlayero().equals("dialog")) {
                                if (getOrderResult.getData().getDialogData().getData() != null) {
                                    AntiOauthContent content = getOrderResult.getData().getDialogData().getData().getButton();
                                    view.get().getOrderLimit(content,getOrderResult.getData().getDialogData().getData().getMsge());
                                } else {
                                    view.get().getOrderFail(getOrderResult.getErrorCode(), getOrderResult.getErrorMessage());
                                }
                            } else {
                                view.get().getOrderFail(getOrderResult.getErrorCode(), getOrderResult.getErrorMessage());
                            }
                        }

                    }

                    @Override
                    public void onDataNotAvailable(int code, String message) {
                        TwLoadingDialog.cancelDialogForLoading();
                        if (isActive()) {
                            view.get().getOrderFail(code, message);
                        }
                    }
                });
    }


    /**
     * 下单
     *
     * @param activity 关联Activity
     */
    public void createOrderByChannel(Activity activity, String userId, String userName, String openId, TWPayParams params) {
        // Works like createOrder but also passes openId. Its fail-data path always goes to
        // getOrderFail and never shows a limit dialog.
        TwLoadingDialog.showDialogForLoading(activity);
        OrderRepository.provide().loadOrderByChannel(userId, userName, openId, params,
                new Contract.LoadOrderCallback() {
                    @Override
                    public void onGetOrderSuccess(GetOrderResult getOrderResult) {
                        TwLoadingDialog.cancelDialogForLoading();
                        if (isActive()) {
                            view.get().getOrderSuccess(params, getOrderResult);
                        }
                    }

                    @Override
                    public void onGetOrderFailData(GetOrderResult getOrderResult) {
                        TwLoadingDialog.cancelDialogForLoading();
                        if (isActive()) {
                            view.get().getOrderFail(getOrderResult.getErrorCode(), getOrderResult.getErrorMessage());
                        }
                    }

                    @Override
                    public void onDataNotAvailable(int code, String message) {
                        TwLoadingDialog.cancelDialogForLoading();
                        if (isActive()) {
                            view.get().getOrderFail(code, message);
                        }

                    }
                });

    }

    @Override
    protected boolean isActive() {
        // True while the view reference can still be read. Every view call in this class, except
        // the update check, depends on it.
        return view.get() != null;
    }


    public void roleReport(String type, String id, TWUserExtraData data) {
        // Fire-and-forget: both callbacks are empty, so the caller learns nothing about the
        // result.
        BusinessRepository.provide().roleReport(type, id, data, new com.eltator.gamesdk.data.source.business.Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 baseData) {

            }

            @Override
            public void onDataNotAvailable(int code, String message) {

            }
        });
    }

    public void loadUpdateData() {
        BusinessRepository.provide().loadUpdateData(new com.eltator.gamesdk.data.source.business.Contract.GetUpdateDataCallBack() {
            @Override
            public void onUpdateDataSuccess(VersionUpdateBean versionUpdate) {
                // Hands the data to VersionUpdateManager without checking isActive. Failures are
                // ignored.
                VersionUpdateManager.getDefault().checkVersion(versionUpdate);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
            }
        });
    }

    public void loadAnnouncementDialog(String appId, String siteId) {
        // Shows the announcement before login. Failures are silent.
        BusinessRepository.provide().loadAnnouncementDialog(appId, siteId, new com.eltator.gamesdk.data.source.business.Contract.GetAnnouncementDialogCallback() {
            @Override
            public void onAnnouncementDialogSuccess(AnnouncementBean announcementBean) {
                if (isActive()) {
                    view.get().showAnnouncementDialog(announcementBean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
            }
        });
    }

    public void loadAnnouncementDialogAfterLogin(String appId, String siteId) {
        // Shows the announcement after login. Failures are silent.
        BusinessRepository.provide().loadAnnouncementDialogAfterLogin(appId, siteId, new com.eltator.gamesdk.data.source.business.Contract.GetAnnouncementDialogCallback() {
            @Override
            public void onAnnouncementDialogSuccess(AnnouncementBean announcementBean) {
                if (isActive()) {
                    view.get().showAnnouncementDialog(announcementBean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
            }
        });
    }

    public void updateLoginInfo(Context context, String accessToken) {
        AccessRepository.provide().loadLoginInfoData(accessToken, new com.eltator.gamesdk.data.source.access.Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean loginInfoBean) {
                if (isActive()) {
                    // The session is updated only while the view is active, so a response that
                    // comes after the view is gone is dropped.
                    TwBaseInfo.gSessionObj.setInfoBean(context, loginInfoBean);
                }
            }

            @Override
            public void onLoginFail(int code, String message, String url, String params) {
                if (isActive()) {
                    // On failure a toast shows the code and message, for example code 401 with its
                    // message.
                    ToastUtils.toastShow(context, "更新信息失败（错误码：" + code + "   " + message + "） ");
                }
            }
        });
    }

    public void reportInstall(final Context context) {
        // The flag key is a fixed prefix plus TwBaseInfo.gAppId, and it defaults to "no". The
        // value is set to "yes" only in the success callback. A failed request or a missing
        // network means the report is tried again on the next call.
        if ("yes".equals(SPUtils.get(context, "tanwanflag" + TwBaseInfo.gAppId, "no") + "")) {
            return;
        }
        if (Util.isNetworkConnected(context)) {
            BusinessRepository.provide().reportInstall(new com.eltator.gamesdk.data.source.business.Contract.GetInstallCallBack() {
                @Override
                public void onInstallSuccess(BaseDataV2 installBean) {
                    SPUtils.put(context, "tanwanflag" + TwBaseInfo.gAppId, "yes");
                }

                @Override
                public void onDataNotAvailable(int backCode, String message) {

                }
            });
        }
    }

    public void reportSimulator(final Context context) {
        // Nothing is reported while TwBaseInfo.gDes is empty.
        if (TextUtils.isEmpty(TwBaseInfo.gDes)) {
            return;
        }
        // The stored flag is turned into text by concatenation and compared with "SIMULATOR". It
        // is written only after a successful report, so failures retry on the next call.
        String logFlag = SPUtils.get(context, "SIMULATOR", "") + "";
        if (logFlag.equals("SIMULATOR")) {
            return;
        }
        if (Util.isNetworkConnected(context)) {
            BusinessRepository.provide().reportSimulator(new com.eltator.gamesdk.data.source.business.Contract.GetSimulatorCallBack() {
                @Override
                public void onReportSuccess(BaseDataV2 simulatorResponse) {
                    SPUtils.put(context, "SIMULATOR", "SIMULATOR");
                }

                @Override
                public void onDataNotAvailable(int backCode, String message) {

                }
            });
        }
    }
}
