/*
 * A lazily created singleton that implements TWUser and TWPay. Start-up is a chain of callbacks:
 * init builds a ConnectSDKViewModel with this as its view and asks for init-before data.
 * requestInitBeforeSuccess saves that data and starts the agreement check, whose success starts
 * the permission check and the domain request. requestDomainSuccess asks for init data, and
 * loginTypeResult stores the login platform and starts the update, report and announcement
 * requests. Login state is read from TwBaseInfo.gSessionObj, which the whole SDK shares.
 */
package com.eltator.game.sdk.connect;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.eltator.core.BindPhoneSwitchManager;
import com.eltator.core.FileProviderChecker;
import com.eltator.game.sdk.TWPay;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUser;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.model.ConnectSDKViewModel;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.model.AnnouncementBean;
import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.net.model.AuthenticationBean;
import com.eltator.gamesdk.net.model.GetOrderResult;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.service.SystemService;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.logreport.sdk.BoxSymbol;
import com.eltator.reportbus.util.MdidObserver;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.GameEventBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.proguard.UserCenterDialog;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.ui.AuthenticationDialog;
import com.eltator.ui.FloatingBallWindow;
import com.eltator.ui.LoginController;
import com.eltator.ui.NoticeDialog;
import com.eltator.ui.PermissionAgreementManager;
import com.eltator.ui.TemporaryAgreementDialog;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.data.source.order.Contract;
import com.eltator.gamesdk.data.source.order.OrderRepository;
import com.eltator.gamesdk.net.model.SwitchPlatformBean;
import com.eltator.gamesdk.net.model.TWOrder;
import com.eltator.gamesdk.proguard.CouponDialog;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.ui.AntiOauthDialog;
import com.eltator.ui.ControlCenter;
import com.landebex.safeverify.device.remote.OverlayView;
import java.util.ArrayList;
import java.util.List;
/**
 * The SDK's main entry: it runs the start-up (init-before, agreement and permissions, backup
 * domains, init, login switch), keeps what the rest of the SDK reads from it, and takes the
 * game's user and pay calls. It is the view of {@link ConnectSDKViewModel}.
 */
public class TwConnectSDK implements TWUser, TWPay {
    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static TwConnectSDK instance;
    private Activity activity;
    /**
     * Set only in init and replaced on each init, so every call that goes through the view model
     * needs init to have run first.
     */
    private ConnectSDKViewModel viewModel;
    private InitBeforeBean initBeforeBean;
    private PermissionAgreementManager permissionAgreementManager;
    /**
     * Created once and never replaced; getAuthenticationBean always hands out this same object.
     */
    private final AuthenticationBean authenticationBean = new AuthenticationBean();
    /**
     * Empty until submitExtraData, and emptied again on each init.
     */
    private String userExtraDataString = "";
    /**
     * The login platform from loginTypeResult; "2" makes isUseXGameSDK true.
     */
    private String platform = "";

    public static TwConnectSDK getInstance() {
        if (instance == null) {
            instance = new TwConnectSDK();
        }
        return instance;
    }

    public static boolean isEltator() {
        return ChannelControlManager.isEltator();
    }

    /**
     * Starts the SDK from the game's Activity.
     */
    public void init(Activity activity) {
        this.activity = activity;
        // A new start: no role has been reported yet.
        userExtraDataString = "";
        viewModel = new ConnectSDKViewModel(this);
        // The provider check and the deeplink handling run before the first request goes out.
        FileProviderChecker.checkProvider(activity);
        ControlCenter.getInstance().handleDeeplink(activity.getIntent());
        // The chain starts here; its next step is requestInitBeforeSuccess.
        viewModel.loadInitBeforeData();
    }

    public Activity getActivity() {
        return activity;
    }

    public void requestInitBeforeSuccess(InitBeforeBean initBeforeBean) {
        this.initBeforeBean = initBeforeBean;
        // Readers of this saved copy must use the exact same key, Chinese text included.
        SPUtils.put(activity, "initbeforebean数据", JsonUtils.toJson(initBeforeBean));
        // A new manager for each reply; the listener reads the field at callback time, not a local
        // copy.
        permissionAgreementManager = new PermissionAgreementManager(initBeforeBean);
        permissionAgreementManager.setListener(new PermissionAgreementManager.PermissionCheckListener() {
            @Override
            public void onPermissionManagerSuccess() {
                // The permission check and the domain request start only after the agreement
                // passes; the domain request is sent right after startPermissionCheck returns.
                permissionAgreementManager.startPermissionCheck();
                viewModel.loadDomainData(activity);
            }
        });
        // The agreement check starts only after the listener is set, so an immediate success is
        // not missed.
        permissionAgreementManager.checkAgreement();
    }

    public void requestDomainSuccess() {
        viewModel.loadInitData(activity);
    }

    public void loginTypeResult(String platform) {
        this.platform = platform;
        // Update, install and simulator reports and the announcement all start here, once the
        // login type is known.
        viewModel.loadUpdateData();
        viewModel.reportInstall(activity);
        viewModel.reportSimulator(activity);
        viewModel.loadAnnouncementDialog(TwBaseInfo.gAppId, CommonFunctionUtils.getSiteId(activity));
        new BoxSymbol().onCreateReport(activity, null);
        // The observer's IDs are only logged here.
        new MdidObserver(activity, (oaid, vaid, aaid) -> LogUtil.i("oaid: " + oaid)).start();
        // Only the reported value is logged.
        OverlayView.listenForTouches(activity, null, 3, value -> LogUtil.i("touch check: " + value));
    }

    /**
     * A failed start-up request: the dialog retries from init-before when {@code fromInitBefore},
     * else from init.
     */
    public void showInitFailTipsDialog(final Activity activity, int code, String msg, final boolean fromInitBefore) {
        // Not cancelable, so only Retry or Exit closes it. Retry dismisses it and repeats the
        // failed step; Exit finishes the activity that was passed in.
        final TwCommomDialog dialog = new TwCommomDialog();
        dialog.setTitle("初始化失败").setContent("错误码：" + code + "  " + msg).setLeftBtnText("重试").setRightBtnText("退出")
                .setDiaCancelable(false).setLiftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (fromInitBefore) {
                            viewModel.loadInitBeforeData();
                        } else {
                            // This is the activity parameter, not the field.
                            viewModel.loadInitData(activity);
                        }
                    }
                }).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
        dialog.show(activity.getFragmentManager(), "TwInitFailDialog");
    }

    /**
     * A player has logged in: the announcement for logged-in players follows.
     */
    public void onLoginComplete() {
        viewModel.loadAnnouncementDialogAfterLogin(TwBaseInfo.gAppId, CommonFunctionUtils.getSiteId(activity));
    }

    public void showAnnouncementDialog(AnnouncementBean announcementBean) {
        // With no data or an empty URL, nothing is shown.
        if (announcementBean.getData() == null || TextUtils.isEmpty(announcementBean.getData().getUrl())) {
            return;
        }
        NoticeDialog noticeDialog = new NoticeDialog();
        Bundle args = new Bundle();
        // The aspect ratio reaches the dialog through its arguments.
        args.putFloat("aspect_ratio", announcementBean.getData().getAspectRatio());
        noticeDialog.setArguments(args);
        // NoticeDialog loads the page that is named by its tag.
        noticeDialog.show(activity.getFragmentManager(), announcementBean.getData().getUrl());
    }

    /**
     * The order is made: the cashier opens; over it, the order's vouchers to pick from (the
     * picked one goes with the payment).
     */
    public void getOrderSuccess(final TWPayParams params, GetOrderResult result) {
        // The cashier opens first, and the coupon dialog opens over it only when the order has
        // vouchers.
        ControlCenter.getInstance().showPayDialog(activity, params);
        List<TWOrder.VoucherBean> vouchers = result.getData() == null ? null : result.getData().getVoucher();
        if (vouchers != null && !vouchers.isEmpty()) {
            CouponDialog couponDialog = new CouponDialog();
            Bundle arguments = new Bundle();
            // Copied into an ArrayList because putSerializable needs a Serializable and List is
            // only an interface.
            arguments.putSerializable(CouponDialog.VOUCHER_BUNDLE_KEY, new ArrayList<TWOrder.VoucherBean>(vouchers));
            couponDialog.setArguments(arguments);
            couponDialog.setListener(new CouponDialog.CouponSelectListener() {
                @Override
                public void onSelect(String code, float amount) {
                    // The amount is ignored; only the code is stored, on the same params object
                    // that was given to showPayDialog.
                    params.setVoucherCode(code);
                }

                @Override
                public void onDeselect() {
                    // Undoing a pick sets the empty string, not null.
                    params.setVoucherCode("");
                }
            });
            couponDialog.show(activity, "twCouponDialog");
        }
    }

    public void getOrderFail(int code, String msg) {
        ToastUtils.toastShow(activity, msg);
        // The server's code is not passed on; the game always gets 11 with "pay fail".
        SDKPlugin.getInstance().getPluginResultListener().onResult(11, "pay fail");
    }

    public void getOrderLimit(AntiOauthContent content, String msg) {
        AntiOauthDialog.showAntiOauthDialog(activity, content, msg);
    }

    public InitBeforeBean getInitBeforeBean() {
        return initBeforeBean;
    }

    public AuthenticationBean getAuthenticationBean() {
        return authenticationBean;
    }

    public String getUserExtraDataString() {
        return userExtraDataString;
    }

    private InitBean.UiConfig getUiConfig() {
        // Reads the init reply saved under INITLOGINDATA on every call; missing or partial data
        // gives a new UiConfig, so callers never get null.
        InitBean initBean = JsonUtils.fromJson((String) SPUtils.get(activity, "INITLOGINDATA", ""), InitBean.class);
        if (initBean == null || initBean.getData() == null || initBean.getData().getUiConfig() == null) {
            return new InitBean.UiConfig();
        }
        return initBean.getData().getUiConfig();
    }

    /**
     * Whether the agreement box starts unticked, so that the player has to tick it.
     */
    public boolean isCheck() {
        // Only the value 1 gives true; for example, agreementCheck 0 or 2 gives false.
        return getUiConfig().getAgreementCheck() == 1;
    }

    /**
     * Whether the captcha runs before a login or a register.
     */
    public boolean isNeedVerification() {
        return getUiConfig().getVerifySwitch() == 1;
    }

    public int getAgreementSwitch() {
        return getUiConfig().getAgreementSwitch();
    }

    /**
     * The login switch's platform 2 logs in through the alternative login dialog.
     */
    public boolean isUseXGameSDK() {
        // Compared as text: platform "2" gives true, while "1" or an empty platform before
        // loginTypeResult gives false.
        return "2".equals(platform);
    }

    @Override
    public void exit() {
        // exit only forwards onExit to FrameworkLifecycleProxy.
        FrameworkLifecycleProxy.of().onExit(activity);
    }

    /**
     * Serves both TWUser and TWPay, which both declare it: "login" gives true, "postGiftCode"
     * gives false, and any other name, unknown ones included, gives true.
     */
    @Override
    public boolean isSupportMethod(String method) {
        // Nothing in the SDK serves these three calls.
        return !"loginCustom".equals(method) && !"startGameCenter".equals(method) && !"postGiftCode".equals(method);
    }

    @Override
    public void login() {
        LoginController.getInstance().login(activity, "1");
    }

    @Override
    public void loginCustom(String code) {
    }

    @Override
    public void logout() {
        // Logout ends the session without opening the login dialog again.
        endSession(false);
    }

    /**
     * Ends the player's session on the server; the game then gets onLogout, and a switch opens the
     * login dialog again.
     */
    private void endSession(final boolean thenLogin) {
        // On success the local session is torn down in order: session, user, auto-login flag,
        // floating ball, then the game's onLogout, then the optional login. On failure there is
        // only a toast, and the local session stays as it was.
        AccessRepository.provide().sdkLogout(TwBaseInfo.gSessionObj.getUname(), new com.eltator.gamesdk.data.source.access.Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                // A new LoginReturn rather than null, so later reads of gSessionObj do not meet
                // null.
                TwBaseInfo.gSessionObj = new LoginReturn();
                TWSDK.getInstance().setUser(null);
                SPUtils.put(activity, "isautologin", false);
                FloatingBallWindow.getInstance().destroy();
                SDKPlugin.getInstance().getPluginResultListener().onLogout();
                if (thenLogin) {
                    LoginController.getInstance().login(activity, "1");
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                ToastUtils.toastShow(activity, msg);
            }
        });
    }

    @Override
    public void submitExtraData(TWUserExtraData extraData) {
        // Stored before the report request and replaced on every call, so it holds the last role
        // submitted even if that report fails.
        userExtraDataString = JsonUtils.toJson(extraData);
        // dataType is sent as its decimal text; for example, 3 becomes "3".
        viewModel.roleReport(String.valueOf(extraData.getDataType()), extraData.getRoleID(), extraData);
    }

    @Override
    public void postGiftCode(String giftCode) {
    }

    @Override
    public void queryAntiAddiction() {
        SystemService.getInstance().queryAntiAddiction();
    }

    @Override
    public boolean showAccountCenter() {
        // The account centre (gift bags, notices, customer service, site links, the account
        // dialog) is a logged-in player's; its envelope shows the game's current event.
        if (activity == null || TextUtils.isEmpty(TwBaseInfo.gSessionObj.getSessionid())) {
            return false;
        }
        BusinessRepository.provide().loadGameEvent(new com.eltator.gamesdk.data.source.business.Contract.GetGameEventCallback() {
            @Override
            public void onGameEvent(GameEventBean gameEventBean) {
                openAccountCenter(gameEventBean);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                // A failed event load still opens the account centre, with a null event.
                openAccountCenter(null);
            }
        });
        return true;
    }

    private void openAccountCenter(GameEventBean gameEventBean) {
        // The upgrade entry is offered until the login info says the account was upgraded.
        LoginInfoBean info = TwBaseInfo.gSessionObj.getInfoBean();
        // 0 when the login info says the account was upgraded; 1 otherwise, including when the
        // info or its data is missing.
        TwBaseInfo.isHaveAccountUpgrade = info != null && info.getData() != null && info.getData().isUpgrade() ? 0 : 1;
        UserCenterDialog userCenterDialog = new UserCenterDialog();
        Bundle args = new Bundle();
        args.putSerializable("gameEventBean", gameEventBean);
        userCenterDialog.setArguments(args);
        // Not "twUserCenterDialog": the account dialog is shown under that tag.
        userCenterDialog.show(activity.getFragmentManager(), "twAccountCenterDialog");
    }

    @Override
    public void showAgreementDialog() {
        TemporaryAgreementDialog dialog = new TemporaryAgreementDialog();
        // The dialog gets null data when the init-before reply has not arrived.
        dialog.setData(initBeforeBean == null ? null : initBeforeBean.getData());
        dialog.show(activity, "TemporaryAgreementDialog");
    }

    @Override
    public void realNameRegister() {
        AuthenticationDialog.showAuthDialog(activity, true);
    }

    @Override
    public void switchLogin() {
        // With no session it goes straight to login; with a session it logs out first, and login
        // opens only after the server confirms the logout.
        if (TextUtils.isEmpty(TwBaseInfo.gSessionObj.getSessionid())) {
            LoginController.getInstance().login(activity, "1");
        } else {
            endSession(true);
        }
    }

    @Override
    public void startGameCenter(String textParam) {
    }

    @Override
    public void pay(final TWPayParams params) {
        // The pay switch tells whether the SDK's own order (platform 1) or the channel's serves
        // the player.
        final String uid = TwBaseInfo.gSessionObj.getUid();
        final String uname = TwBaseInfo.gSessionObj.getUname();
        // The bind-phone reset runs before the pay switch request is sent.
        BindPhoneSwitchManager.getInstance().resetOnEvent(activity, BindPhoneSwitchManager.TYPE_BEFORE_RECHARGE);
        OrderRepository.provide().loadPaySwitch(TwBaseInfo.gChannelId, uid, uname, new Contract.LoadPaySwitchCallback() {
            @Override
            public void onPaySwitch(SwitchPlatformBean bean) {
                // A platform above 1, for example 2, uses the channel's order with the session ID;
                // missing data or platform 0 or 1 uses the SDK's own order.
                if (bean.getData() != null && bean.getData().getPlatform() > 1) {
                    viewModel.createOrderByChannel(activity, uid, uname, TwBaseInfo.gSessionObj.getSessionid(), params);
                } else {
                    viewModel.createOrder(activity, uid, uname, params);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                // A failed switch request is reported like a failed order: a toast and onResult
                // 11.
                getOrderFail(code, message);
            }
        });
    }
}
