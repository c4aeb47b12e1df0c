/*
 * Runs the login flow. login() either offers auto login with saved credentials through
 * AccountSwitchLoadingPopup or shows the login dialog under the tag "logindialog". loginByAccount
 * sends credentials through AccessRepository. onLoginComplete finishes every successful path and
 * reads TwBaseInfo.gSessionObj, so callers store the LoginInfoBean there before calling it. It
 * then closes the login dialog, saves credentials, greets the user, publishes a TwUser and a JSON
 * result to the plugin listener, and opens follow-up verification dialogs.
 */
package com.eltator.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.core.BindPhoneSwitchManager;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.model.DialogDataTipsBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.proguard.DeviceAuthDialog;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.model.TwUser;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TwUtils;

import org.json.JSONObject;

public class LoginController {
    public static LoginController instance;

    /**
     * Kept so that a call to login() while the popup is showing reuses it instead of stacking a
     * second one.
     */
    public AccountSwitchLoadingPopup autoLoginPopup;

    public static LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }


    /**
     * 登录控制
     *
     * @param activity
     */
    public void login(Activity activity, final String account) {
        LogUtil.e("twlogincontrol  login");
        FloatingBallWindow.getInstance().destroy();
        // Auto login needs all three conditions: "isautologin" is true, and both the stored
        // account and the stored password are non-empty. If any of them fails, the login dialog is
        // shown instead. The stored flag is unboxed as a boolean, so it must be saved as a
        // Boolean.
        if ((boolean) SPUtils.get(activity, "isautologin", false) && !TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_account")) && !TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_password"))) {
            showAutoLoginPopup(activity, account);
        } else {
            // Clears "login_type" through the SDK's own activity, not the activity passed in.
            SPUtils.put(TwConnectSDK.getInstance().getActivity(), "login_type", "");
            FragmentManager fragmentManager = activity.getFragmentManager();
            // An existing "logindialog" fragment is reused, and showFragment then returns without
            // adding it again.
            showFragment(fragmentManager, getLoginFragment(fragmentManager, activity));
        }
    }

    /**
     * 登录提示框
     *
     * @param activity
     * @param dialogDataTipsBean
     */
    public void showTipDialog(Activity activity, DialogDataTipsBean dialogDataTipsBean) {
        // Single-button dialog whose button only dismisses it; the message and button label come
        // from the tips bean.
        final TwCommomDialog dialog = new TwCommomDialog();
        dialog.setShowOneBtn(true);
        dialog.setDisplayType(1);
        dialog.setContentTextSize(12);
        dialog.setContent(dialogDataTipsBean.getMsge());
        dialog.setLeftBtnText(dialogDataTipsBean.getButton().getUser_back());
        dialog.setLiftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(activity.getFragmentManager(), "loginCommonDialog");
    }

    public void onLoginResult(final Activity activity, final String loginAccount, final String loginPwd, final boolean bRemPwd, String logintype, LoginReturn loginReturn) {

    }

    /**
     * 登录操作
     *
     * @param activity  登录页面
     * @param account   账号
     * @param bRemPwd   是否存储账号
     * @param logintype 登录类型
     */
    public void onLoginComplete(final Activity activity, final String account, final String loginPwd, boolean bRemPwd, final String logintype, int cancelResetLogin, String cancelResetMsg, boolean autoAuthentication) {
        if (activity == null) return;
        // isDestroyed is checked only above API 17; on API 17 and below, only isFinishing guards
        // against a dead activity.
        if (activity.isFinishing() || (Build.VERSION.SDK_INT > 17 && activity.isDestroyed()))
            return;


        if (null != TwBaseInfo.gSessionObj) {
            // An empty fcm string maps to code 0; otherwise it has to parse as an integer, so "2"
            // gives 2 and a non-numeric value makes parseInt throw.
            TwConnectSDK.getInstance().getAuthenticationBean().setCode(TextUtils.isEmpty(TwBaseInfo.gSessionObj.getFcm()) ? 0 : Integer.parseInt(TwBaseInfo.gSessionObj.getFcm()));
            TwConnectSDK.getInstance().getAuthenticationBean().setAge(TwBaseInfo.gSessionObj.getAge());
        }
        final String mAgentId = CommonFunctionUtils.getAgentId(activity);
        String mSiteId = CommonFunctionUtils.getSiteId(activity);

        AuthenticationNoticeDialog.prepare(activity);
        LogUtil.i("mAgentId = " + mAgentId);
        LogUtil.i("mSiteId = " + mSiteId);
        String uuid = Util.getDeviceParams(activity);

        LoadingDialogUtils.dismissLoading();

        // Closes the login dialog, found by its shared tag, so the following toast and dialogs are
        // not shown behind it.
        BaseDialogFragment logindialog = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("logindialog");
        if (null != logindialog) {
            logindialog.dismissAllowingStateLoss();
        }

        // Credentials are saved only when both are non-empty and logintype is "1" or "68", or when
        // the channel config value is 1. logintype is dereferenced here, so it must not be null.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(loginPwd) && (logintype.equals("1") || logintype.equals("68") || ChannelControlManager.getChannelConfigured() == 1)) {
            LogUtil.e("save account");
            LoginInfoUtils.addLoginInfoToSDCard(activity, account, loginPwd, bRemPwd);
        }

        // Custom top-aligned toast whose greeting shows the account passed in, not the session's
        // uname.
        View view = LayoutInflater.from(activity).inflate(TwUtils.addRInfo(activity, "layout", "eltator_dialog_swiaccountloading"), null);
        TextView textView = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_loading_text"));
        textView.setText("亲爱的" + account + ",欢迎回来");
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

        // The SDK's current user (TWSDK.getUser()) is the session's account.
        TwUser user = new TwUser();
        user.setUsername(TwBaseInfo.gSessionObj.getUname());
        // An empty uid becomes 0; otherwise it must be numeric for parseInt.
        user.setUserID(TextUtils.isEmpty(TwBaseInfo.gSessionObj.getUid()) ? 0 : Integer.parseInt(TwBaseInfo.gSessionObj.getUid()));
        user.setToken(TwBaseInfo.gSessionObj.getSessionid());
        TWSDK.getInstance().setUser(user);

        // For example, uname "u1" and session "s9" give
        // {"openid":"u1","sessionid":"s9","uuid":…,"agent_id":…,"site_id":…,"platflag":"1"}, which
        // is passed to the plugin with the logintype.
        String resultStr = buildLoginJson(TwBaseInfo.gSessionObj.getUname(), TwBaseInfo.gSessionObj.getSessionid(), uuid, mAgentId, mSiteId);
        SDKPlugin.getInstance().getPluginResultListener().onLoginSuccess(resultStr, logintype);

        // Callers pass the bean's isFcm value here; when it is false, an AuthenticationDialog is
        // shown on top of the game.
        if (!autoAuthentication) {
            AuthenticationDialog.newInstance("").show(activity.getFragmentManager(), "authenticationDialog");
        }
        FloatingBallWindow.getInstance().attach(activity);
        // A login from a device the server does not know: the device is confirmed by SMS code.
        LoginInfoBean info = TwBaseInfo.gSessionObj.getInfoBean();
        // The device check runs only when the stored bean and its data are non-null and
        // getDeviceCheck() is 1; a null bean skips it.
        if (info != null && info.getData() != null && info.getData().getDeviceCheck() == 1) {
            DeviceAuthDialog deviceAuth = new DeviceAuthDialog();
            deviceAuth.setTips(info.getData().getDeviceTips());
            deviceAuth.setAuthListener(new DeviceAuthDialog.DeviceAuthListener() {
                @Override
                public void onAuthSucceeded() {
                }
            });
            deviceAuth.show(activity, "DeviceAuthDialog");
        }
        BindPhoneSwitchManager.getInstance().resetOnEvent(activity, BindPhoneSwitchManager.TYPE_AFTER_LOGIN);
        // TwConnectSDK is notified last, after the user, the result callback and the dialogs are
        // all set up.
        TwConnectSDK.getInstance().onLoginComplete();
    }

    /**
     * 生成登录成功回调结果
     *
     * @param uName
     * @param sessionId
     * @param uuid
     * @param mAgentId
     * @param mSiteId
     * @return 登录回调结果json
     */
    private String buildLoginJson(String uName, String sessionId, String uuid, String mAgentId, String mSiteId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's JSONObject.put drops a key whose value is null, so a null field is left
            // out of the JSON rather than written as null.
            jsonObject.put("openid", uName);
            jsonObject.put("sessionid", sessionId);
            jsonObject.put("uuid", uuid);
            jsonObject.put("agent_id", mAgentId);
            jsonObject.put("site_id", mSiteId);
            jsonObject.put("platflag", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * 账号密码登录
     *
     * @param context
     * @param account
     * @param pass
     * @param isSave
     */
    public void loginByAccount(final Context context, final String account, final String pass, final boolean isSave, final String channelId) {
        String mLastSessionId = "" + SPUtils.get(TwBaseInfo.gContext, "sessionid", "");
        try {
            AccessRepository.provide().loginByAccount(account, pass, new Contract.LoginCallback() {
                @Override
                public void onLoginFail(int code, String msg, String url, String params) {
                    // A failure only toasts the message; unlike AutoLoginCallback, no loading
                    // dialog is dismissed here.
                    ToastUtils.toastShow(TwBaseInfo.gContext, msg);
                }

                @Override
                public void onLoginSuccess(LoginInfoBean bean) {
                    // A success completes the login only when isSave is true; otherwise the result
                    // is dropped. channelId is passed as logintype, remember-password is always
                    // true, and RegisterSuccessDialog is shown afterwards.
                    if (isSave == true) {
                        AuthenticationNoticeDialog.loginSucceeded = true;
                        TwBaseInfo.gSessionObj.setInfoBean(context, bean);
                        // context must be an Activity for these casts.
                        LoginController.this.onLoginComplete((Activity) context, account, pass, true, channelId, bean.getData().getCancelResetLogin(), bean.getData().getCancelResetMsg(), bean.getData().isFcm());
                        RegisterSuccessDialog.show((Activity) context, account, pass, bean.getData().getUname(), bean.getData().getUid() + "");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the fragment already tagged "logindialog" unchanged. Otherwise it creates
     * XGameLoginDialog or LoginDialog, depending on isUseXGameSDK, and makes it non-cancelable
     * when the "ELTATOR_LOGIN_UNCANCELABLE" meta-data is true.
     */
    private BaseDialogFragment getLoginFragment(FragmentManager fragmentManager, Activity activity) {
        BaseDialogFragment fragment;
        fragment = (BaseDialogFragment) fragmentManager.findFragmentByTag("logindialog");

        if (fragment == null) {
            if (TwConnectSDK.getInstance().isUseXGameSDK()) {
                fragment = new XGameLoginDialog();
            } else {
                fragment = new LoginDialog();
            }
            if (TWHttpUtils.getBooleanFromMetaData(activity, "ELTATOR_LOGIN_UNCANCELABLE")) {
                fragment.setCancelable(false);
            } else {
                fragment.setCancelable(true);
            }
        }
        return fragment;
    }

    private void showFragment(FragmentManager fragmentManager, BaseDialogFragment fragment) {
        // Returns early when the fragment is already added, visible or being removed, so repeated
        // calls never add a second login dialog.
        if (fragment == null || fragment.isAdded() || fragment.isVisible() || fragment.isRemoving())
            return;
        // From Android N, commitNow adds the fragment synchronously. Older versions commit and
        // then flush with executePendingTransactions, so in both cases a later
        // findFragmentByTag("logindialog") finds it straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragmentManager.beginTransaction().add(fragment, "logindialog").commitNowAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().add(fragment, "logindialog").commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    private void showAutoLoginPopup(Activity activity, String account) {
        if (activity != null && !activity.isFinishing()) {
            // A new popup is created only when none exists or the previous one is hidden. If the
            // previous one is still showing, neither branch changes anything.
            if (autoLoginPopup == null || !autoLoginPopup.isShowing()) {
                autoLoginPopup = new AccountSwitchLoadingPopup(activity);
            }
            if (!autoLoginPopup.isShowing()) {
                autoLoginPopup.setListener(new AutoLoginListener(this, activity, account));
                autoLoginPopup.setOutsideTouchable(false);
                autoLoginPopup.show();
            }
        }
    }
}
