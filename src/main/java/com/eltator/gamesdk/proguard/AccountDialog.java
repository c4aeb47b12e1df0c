/*
 * Shows the account settings dialog and routes each entry to a sub-dialog, a web page or a server
 * call. Entry visibility comes from global state in TwBaseInfo and from cached init data. The
 * dialog registers on the default EventBus in initView and unregisters in onDestroyView, so the
 * upgrade and account-change handlers fire only while its view exists. Logout posts "unlogin"; on
 * success it reports the logout to the plugin listener, calls the DismissListener, turns off auto
 * login and closes. The upgrade entry first asks the server with checkBindPhones, and the result
 * code picks the next dialog.
 */
package com.eltator.gamesdk.proguard;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.AccountChangeEvent;
import com.eltator.gamesdk.eventbus.event.AccountUpgradeEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.CheckBindPhonesBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.AuthenticationDialog;
import com.eltator.ui.LoadingDialogUtils;
import com.eltator.gamesdk.proguard.com.DismissListener;
import de.greenrobot.event.EventBus;

/**
 * 账号信息 主页面 Dialog
 * 修改密码、手机绑定
 */
public class AccountDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView changePsdView;
    private ImageView closeView;

    private TextView bindPhoneView;
    private TextView logoutView;
    private TextView realNameView;
    private TextView upgradeView;
    private TextView titleView;

    /**
     * Called only after a successful logout, and before this dialog dismisses itself; it may stay
     * null.
     */
    private DismissListener listener;
    
    private TextView privacyLink;
    private TextView serviceLink;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_account";
    }

    @Override
    public void initView(View view) {
        // Must pair with the unregister in onDestroyView; without it neither onEvent nor
        // onEventMainThread would ever be delivered.
        EventBus.getDefault().register(this);
        
        privacyLink = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_agreement_privacy"));
        serviceLink = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_agreement_service"));
        privacyLink.setOnClickListener(this);
        serviceLink.setOnClickListener(this);
        // The agreement links are made visible only when the cached init JSON yields data with a
        // user detail whose winSwitch is 1; in every other case they keep the visibility set by
        // the layout.
        InitBeforeBean initBeforeBean = JsonUtils.fromJson((String) SPUtils.get(getActivity(), "initbeforebean数据", ""), InitBeforeBean.class);
        if (initBeforeBean!=null && initBeforeBean.getData()!=null && initBeforeBean.getData().getUserOnceDetail()!=null) {
            if (initBeforeBean.getData().getUserOnceDetail().getWinSwitch() == 1) {
                privacyLink.setVisibility(View.VISIBLE);
                serviceLink.setVisibility(View.VISIBLE);
            }
        }
        
        titleView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));

        // This applies to channels other than "1" and "68" that are also not isEltator. The blue
        // colour set below replaces whatever the version branch set, so the branch only clears the
        // old drawable first.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                titleView.setBackground(null);
            } else {
                titleView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            /** 其他渠道 */
            titleView.setBackgroundColor(0xFF3389EC);
        }

        // Hidden gesture: six taps on the title, each less than 600 ms after the previous one,
        // trigger simulationReport once. The first tap sets lastClick and makes clicks 1, and taps
        // 2 to 6 each add one. A seventh fast tap makes clicks 7 and does not fire again.
        titleView.setOnClickListener(new View.OnClickListener() {
            public long lastClick = 0;
            int clicks = 0;

            @Override
            public void onClick(View v) {
                long thisClick = System.currentTimeMillis();
                // A lastClick of 0 means no tap sequence is running, so this tap starts one.
                if (lastClick <= 0) {
                    lastClick = System.currentTimeMillis();
                    clicks++;
                } else if (thisClick - lastClick < 600) {
                    lastClick = System.currentTimeMillis();
                    clicks++;
                    if (clicks == 6) {
                        Log.i("gamesdk", "simulationReport");
                        LogReportUtils.getDefault().simulationReport();
                    }
                } else {
                    // A gap of 600 ms or more resets the sequence, and this tap is not counted, so
                    // the next tap starts again at 1.
                    lastClick = 0;
                    clicks = 0;
                }

            }
        });

        changePsdView = view.findViewById(TwUtils.addRInfo("id", "eltator_change_psd"));
        changePsdView.setOnClickListener(this);
        bindPhoneView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_binding_phone"));
        bindPhoneView.setOnClickListener(this);
        realNameView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_registration"));
        realNameView.setOnClickListener(this);
        logoutView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_unsubscribe"));
        logoutView.setOnClickListener(this);
        closeView = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeView.setOnClickListener(this);
        upgradeView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_account_upgrade"));
        upgradeView.setOnClickListener(this);
        // Only the value 1 shows the upgrade entry; any other value hides it.
        if (TwBaseInfo.isHaveAccountUpgrade == 1) {
            upgradeView.setVisibility(View.VISIBLE);
        } else {
            upgradeView.setVisibility(View.GONE);
        }

        // Both helpers change nothing when gSessionObj is null, so the real-name and bind-phone
        // entries then keep their layout visibility.
        updateRealNameVisibility();
        updateBindPhoneVisibility();

        addViewInflateFinishReport(view, new String[]{"200"});
    }

    /**
     * Views are matched by identity. Most branches send an interval report code before acting, but
     * close and the two links send none.
     */
    @Override
    public void onClick(View v) {
        if (changePsdView == v) {
            LogReportUtils.getDefault().onIntervalReport("260");
            ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog();
            changePasswordDialog.show(getFragmentManager(), "twChangePasswordDialog");
        } else if (closeView == v) {
            dismiss();
        } else if (v == bindPhoneView) {
            LogReportUtils.getDefault().onIntervalReport("300");
            BindPhoneDialog phoneDialog = new BindPhoneDialog();
            phoneDialog.show(getFragmentManager(), "twBindingPhoneDialog");
        } else if (v == realNameView) {
            LogReportUtils.getDefault().onIntervalReport("340");
            AuthenticationDialog dialog = new AuthenticationDialog();
            dialog.setReportPage("350");
            // On success this re-reads fcm from the session, so the entry hides only if that value
            // is now "1".
            dialog.setListener(new AuthenticationDialog.AuthCallback() {
                @Override
                public void onSuccess() {
                    updateRealNameVisibility();
                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onClose() {

                }
            });
            dialog.show(getFragmentManager(), "twAuthenticationDialog");
        } else if (v == logoutView) {
            LogReportUtils.getDefault().onIntervalReport("370");
            // On error the loading dialog is hidden here; the success path below dismisses this
            // dialog instead.
            LoadingDialogUtils.showLoading(getActivity(), "正在注销", true);
            TwHttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("unlogin")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

                        @Override
                        protected void onNext(LoginReturn loginReturn) {
                            // Steps in order: the plugin is told of the logout, the
                            // DismissListener runs, auto login is stored as false so the next
                            // start does not log in silently, and then this dialog closes.
                            SDKPlugin.getInstance().getPluginResultListener().onLogout();
                            if (listener != null) {
                                listener.onDismiss();
                            }

                            SPUtils.put(AccountDialog.this.mContext, "isautologin", false);
                            AccountDialog.this.dismiss();
                        }

                        @Override
                        protected void onError(int errorCode, String errMsg) {
                            super.onError(errorCode, errMsg);
                            LoadingDialogUtils.hideLoading();
                        }
                    });
        } else if (v == upgradeView) {
            LogReportUtils.getDefault().onIntervalReport("210");
            onUpgradeClick();
        } else if (v == privacyLink) {
            // The JSON is parsed again at click time. The privacy link opens keyword entry 1 and
            // the service link below opens entry 0, both in TwCommonWebActivity.
            InitBeforeBean initBeforeBean = JsonUtils.fromJson((String) SPUtils.get(getActivity(), "initbeforebean数据", ""), InitBeforeBean.class);
            if (initBeforeBean != null && initBeforeBean.getData() != null && initBeforeBean.getData().getUserOnceDetail() != null) {
                InitBeforeBean.DataDTO.UserOnceDetailDTO userOnceDetail = initBeforeBean.getData().getUserOnceDetail();
                Intent intent = new Intent(getActivity(), TwCommonWebActivity.class);
                getActivity().startActivity(intent.putExtra("url", userOnceDetail.getKeyword().get(1).getUrl()));
            }
        }  else if (v == serviceLink) {
            InitBeforeBean initBeforeBean = JsonUtils.fromJson((String) SPUtils.get(getActivity(), "initbeforebean数据", ""), InitBeforeBean.class);
            if (initBeforeBean != null && initBeforeBean.getData() != null && initBeforeBean.getData().getUserOnceDetail() != null) {
                InitBeforeBean.DataDTO.UserOnceDetailDTO userOnceDetail = initBeforeBean.getData().getUserOnceDetail();
                Intent intent = new Intent(getActivity(), TwCommonWebActivity.class);
                getActivity().startActivity(intent.putExtra("url", userOnceDetail.getKeyword().get(0).getUrl()));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * This is onEvent, not onEventMainThread, so EventBus runs it on the posting thread.
     * AccountUpgradeDialog has already set isHaveAccountUpgrade to 0, so this hides the entry. It
     * then closes and shows the notice asking for a new login.
     */
    public void onEvent(AccountUpgradeEvent event) {
        if (TwBaseInfo.isHaveAccountUpgrade == 1) {
            upgradeView.setVisibility(View.VISIBLE);
        } else {
            upgradeView.setVisibility(View.GONE);
        }

        dismiss();
        LogoutAfterUpgradeDialog dialog = new LogoutAfterUpgradeDialog();
        dialog.setMessage("账号升级成功!\n为了账号的安全,请使用新账密重新登录!");
        dialog.show(getFragmentManager(), "TwLogoutAfterUpdataAccountDialog");
    }

    /**
     * Any account change simply closes this dialog.
     */
    public void onEventMainThread(AccountChangeEvent event) {
        dismiss();
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * fcm "1" hides the real-name entry and any other non-empty value shows it; a null session or
     * an empty fcm leaves it unchanged.
     */
    private void updateRealNameVisibility() {
        if (TwBaseInfo.gSessionObj != null && !TextUtils.isEmpty(TwBaseInfo.gSessionObj.getFcm())) {
            /** 1 表示已实名认证 */
            if (TwBaseInfo.gSessionObj.getFcm().equals("1")) {
                realNameView.setVisibility(View.GONE);
            } else {
                realNameView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * bindPhone 1 hides the bind entry and any other value shows it; a null session leaves it
     * unchanged.
     */
    private void updateBindPhoneVisibility(){

        if (TwBaseInfo.gSessionObj != null) {
            /** 1 表示已绑定 */
            if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
                bindPhoneView.setVisibility(View.GONE);
            } else {
                bindPhoneView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onUpgradeClick() {
        checkBindPhones();
    }

    /**
     * gSessionObj is read here without a null check, so a session must exist. Result code 1 opens
     * the upgrade form, -16 opens the hint dialog with type 101, and any other code toasts the
     * server message.
     */
    private void checkBindPhones() {
        LoadingDialogUtils.showLoading(mContext, "正在加载", false);
        TwHttpUtils.getInstance().postBASE_URL().addDo("checkBindPhones")
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("uid", TwBaseInfo.gSessionObj.getUid())
                .build().execute(new Callback<CheckBindPhonesBean>(CheckBindPhonesBean.class) {
            @Override
            protected void onNext(CheckBindPhonesBean checkBindPhonesBean) {
                if (checkBindPhonesBean.getCode() == 1) {
                    AccountUpgradeDialog upgradeDialog = new AccountUpgradeDialog();
                    upgradeDialog.show(getFragmentManager(), "twAccountUpgradeDialog");
                } else if (checkBindPhonesBean.getCode() == -16) {
                    AccountUpgradeHintDialog hintDialog = new AccountUpgradeHintDialog();
                    hintDialog.setType(101);
                    hintDialog.show(getFragmentManager(),"twAccountUpgradeHintDialog");
                }else {
                    ToastUtils.toastShow(AccountDialog.this.getActivity(), checkBindPhonesBean.getMsg());
                }
            }

            @Override
            protected void onError(int errorCode, String errMsg) {
                ToastUtils.toastShow(AccountDialog.this.getActivity(), errMsg);
            }
        });
    }
}
