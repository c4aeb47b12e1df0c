/*
 * Shows the account settings page of the user center and routes its rows and buttons to child
 * screens. Each child screen replaces this fragment inside the same parent container and is added
 * to the back stack. Status views are filled from the session object, cached init JSON in
 * preferences and the SDK's pre-init bean. VIP data is requested from UserInfoViewModel each time
 * the view is built and is drawn by showVipInfo. A "jump" argument can trigger the bind-phone or
 * delete-account row once on resume.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.zxing.IQRScanLoginSuccessListener;
import com.eltator.gamesdk.zxing.ZxingManager;
import com.eltator.ui.UserInfoViewModel;
import com.eltator.ui.WebFragment;

public class AccountFragment extends AbsFragmentController
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public static final String TAG = "AccountFragment";

    /**
     * Values of the "jump" argument that onResume reads to click a row automatically.
     */
    public static final String JUMP_BIND_PHONE = "bind_phone";
    public static final String JUMP_DELETE_ACCOUNT = "delete_account";

    /**
     * Cached across onCreateView calls, so the layout is inflated and listeners are attached only
     * the first time.
     */
    private View rootView;
    private RelativeLayout upgradeRow;
    private RelativeLayout bindPhoneRow;
    private RelativeLayout passwordRow;
    private RelativeLayout agreementRow;
    private RelativeLayout hideFloatRow;
    private RelativeLayout deleteAccountRow;
    private RelativeLayout logoutRow;
    private TextView rechargeRecordView;
    private TextView scanView;
    private TextView equityView;
    private ImageView integralRuleIcon;
    private CheckBox autoLoginBox;
    private TextView bindPhoneView;
    private TextView integralView;
    private TextView vipView;
    private ProgressBar vipProgressBar;
    private TextView progressView;

    /**
     * Kept so the equity click can hand it to VipMemberFragment; it stays null until showVipInfo
     * runs.
     */
    private VipInfoBean vipInfo;
    /**
     * Used as the URL of the points-rule web page; while it is empty or null, tapping the rule
     * icon only shows a toast.
     */
    private String pointsDesc;

    /**
     * Only ever makes the scan and delete-account rows visible and never hides them, so their
     * default visibility comes from the layout.
     */
    private void refreshStatusViews() {
        if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
            bindPhoneView.setText("换绑手机");
        } else {
            bindPhoneView.setText("绑定手机");
        }

        // An empty default skips parsing when no init response has been cached under
        // "INITLOGINDATA".
        String jsonString = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
        if (!TextUtils.isEmpty(jsonString)) {
            InitBean result = JsonUtils.fromJson(jsonString, InitBean.class);
            if (result != null && result.getData() != null) {
                // The scan entry appears only when the cached UI config has scanSwitch equal to 1.
                if (result.getData().getUiConfig() != null && result.getData().getUiConfig().getScanSwitch() == 1) {
                    scanView.setVisibility(View.VISIBLE);
                }
            }
        }

        InitBeforeBean initBeanBefor = TwConnectSDK.getInstance().getInitBeforeBean();
        if (initBeanBefor != null && initBeanBefor.getData() != null) {
            if (initBeanBefor.getData().getLogoutDetail() != null) {
                // The delete-account row appears only when the logout detail has winSwitch equal
                // to 1; a missing bean or data leaves it as laid out.
                if (initBeanBefor.getData().getLogoutDetail().getWinSwitch() == 1) {
                    deleteAccountRow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Starts a QR scan and, on a successful QR login, looks up the dialog tagged
     * "HomeMenuDialogFragment" in the activity's fragment manager and dismisses it, closing the
     * whole menu rather than only this page.
     */
    private void startQrScan() {
        ZxingManager.getInstance().startScan(new IQRScanLoginSuccessListener() {
            @Override
            public void onQRLoginSuccess() {
                DialogFragment homeMenu = (DialogFragment) getActivity().getFragmentManager().findFragmentByTag("HomeMenuDialogFragment");
                if (homeMenu != null) {
                    homeMenu.dismiss();
                }
            }
        });
    }

    /**
     * Shows the error code and message together in one toast.
     */
    public void showError(int code, String msg) {
        ToastUtils.toastShow(getActivity(), "错误码：" + code + "  " + msg);
    }

    /**
     * Stores the bean before the data check, so the equity page receives it even when its data is
     * null. Bar is scaled by 100 and truncated by the int cast, for example 0.456 becomes progress
     * 45.
     */
    public void showVipInfo(final VipInfoBean vipInfoBean) {
        this.vipInfo = vipInfoBean;
        if (vipInfoBean.getData() == null) {
            return;
        }
        this.pointsDesc = vipInfoBean.getData().getPointsDesc();
        // Appending an empty string turns the points into text, so the CharSequence overload of
        // setText is used rather than any int resource-id overload.
        integralView.setText(vipInfoBean.getData().getPoints() + "");
        vipView.setText("当前等级" + vipInfoBean.getData().getVipName());
        vipProgressBar.setProgress((int) (vipInfoBean.getData().getBar() * 100));
        progressView.setText("还差" + vipInfoBean.getData().getVipUpNeed() + "成长值可升级到" + vipInfoBean.getData().getVipNextLevel());
    }

    /**
     * Only forwards logout to the plugin result listener; no local state is cleared here.
     */
    public void logout() {
        SDKPlugin.getInstance().getPluginResultListener().onLogout();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SPUtils.put(getActivity(), "isautologin", true);
        } else {
            SPUtils.put(getActivity(), "isautologin", false);
        }
    }

    @Override
    public void onClick(View view) {
        // The parent of this fragment's view; its id is the target of every replace below, so each
        // child page takes this page's place. It needs getView to be non-null, which holds once
        // the view exists.
        final ViewGroup container = (ViewGroup) getView().getParent();
        if (view == upgradeRow) {
            // Upgrading requires a bound phone; without one the user gets a toast and is sent to
            // the bind-phone page instead.
            if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
                // commitAllowingStateLoss lets the transaction run even after state is saved, and
                // the back-stack entry lets Back return to this page.
                getFragmentManager()
                        .beginTransaction()
                        .replace(container.getId(), new AccountUpgradeFragment())
                        .addToBackStack("AccountUpgradeFragment")
                        .commitAllowingStateLoss();
            } else {
                ToastUtils.toastShow(getActivity(), "请先绑定手机再进行账号升级");
                getFragmentManager()
                        .beginTransaction()
                        .replace(container.getId(), new BindPhoneFragment())
                        .addToBackStack("BindPhoneFragment")
                        .commitAllowingStateLoss();
            }
        } else if (view == bindPhoneRow) {
            ((UserInfoViewModel) viewModel).updateLoginInfo(getActivity(), TwBaseInfo.gSessionObj.getSessionid(), new SuccessCallback() {
                @Override
                public void onSuccess() {
                    // Checked inside the callback, after updateLoginInfo has refreshed the
                    // session, so the choice between rebinding and first binding uses current
                    // data.
                    if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
                        getFragmentManager()
                                .beginTransaction()
                                .replace(container.getId(), new ReplaceBindPhoneFragment())
                                .addToBackStack("ReplaceBindPhoneFragment")
                                .commitAllowingStateLoss();
                    } else {
                        getFragmentManager()
                                .beginTransaction()
                                .replace(container.getId(), new BindPhoneFragment())
                                .addToBackStack("BindPhoneFragment")
                                .commitAllowingStateLoss();
                    }
                }
            });
        } else if (view == passwordRow) {
            ((UserInfoViewModel) viewModel).updateLoginInfo(getActivity(), TwBaseInfo.gSessionObj.getSessionid(), new SuccessCallback() {
                @Override
                public void onSuccess() {
                    // The password page opens only after the login info has been refreshed
                    // successfully.
                    getFragmentManager()
                            .beginTransaction()
                            .replace(container.getId(), new ModifyPasswordFragment())
                            .addToBackStack("ModifyPasswordFragment")
                            .commitAllowingStateLoss();
                }
            });
        } else if (view == agreementRow) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(container.getId(), new AgreementFragment())
                    .addToBackStack("AgreementFragment")
                    .commitAllowingStateLoss();
        } else if (view == hideFloatRow) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(container.getId(), new HiddenFloatFragment())
                    .addToBackStack("HiddenFloatFragment")
                    .commitAllowingStateLoss();
        } else if (view == deleteAccountRow) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(container.getId(), new DeleteAccountFragment())
                    .addToBackStack("DeleteAccountFragment")
                    .commitAllowingStateLoss();
        } else if (view == logoutRow) {
            // Logout is handled through the plugin listener and opens no page.
            logout();
        } else if (view == rechargeRecordView) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(container.getId(), new RechargeRecordFragment())
                    .addToBackStack("RechargeRecordFragment")
                    .commitAllowingStateLoss();
        } else if (view == equityView) {
            // vipInfo is passed as a serializable argument and is null if VIP data has not arrived
            // yet.
            VipMemberFragment vipMemberFragment = new VipMemberFragment();
            Bundle args = new Bundle();
            args.putSerializable("VipInfoBean", vipInfo);
            vipMemberFragment.setArguments(args);

            getFragmentManager()
                    .beginTransaction()
                    .replace(container.getId(), vipMemberFragment)
                    .addToBackStack("VipMemberFragment")
                    .commitAllowingStateLoss();
        } else if (view == integralRuleIcon) {
            // The rule page opens only when the server supplied a points description link.
            if (!TextUtils.isEmpty(pointsDesc)) {
                WebFragment integralRuleFragment = new WebFragment();
                Bundle args = new Bundle();
                args.putString("url", pointsDesc);
                args.putString("title", "积分规则");
                integralRuleFragment.setArguments(args);

                // The back-stack entry is named "ChildPageWebViewFragment", so popping it by name
                // must use that string.
                getFragmentManager()
                        .beginTransaction()
                        .replace(container.getId(), integralRuleFragment)
                        .addToBackStack("ChildPageWebViewFragment")
                        .commitAllowingStateLoss();
            } else {
                ToastUtils.toastShow(getActivity(), "积分规则链接没配置");
            }
        } else if (view == scanView) {
            // Scanning opens no page; success is handled in startQrScan.
            startQrScan();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view reuses the cached root, so the lookups and listener registration below
        // run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(
                    TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_account"), container, false);

            this.upgradeRow = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_account_upgrade"));
            this.bindPhoneRow = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_binding_phone"));
            this.passwordRow = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_update_password"));
            this.agreementRow = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_server_agreement"));
            this.hideFloatRow = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_hide_float_view"));
            this.deleteAccountRow = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_account_delete"));
            this.logoutRow = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_account_logout"));
            this.rechargeRecordView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_recharge_record"));
            this.scanView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_scan"));
            this.equityView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_check_equity"));
            this.integralRuleIcon = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_integral_rule"));
            this.autoLoginBox = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_auto_login"));
            this.bindPhoneView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_bind_phone"));
            this.integralView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_integral"));
            this.vipView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_vip"));
            this.vipProgressBar = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_pb_vip"));
            this.progressView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_progress"));

            upgradeRow.setOnClickListener(this);
            bindPhoneRow.setOnClickListener(this);
            passwordRow.setOnClickListener(this);
            agreementRow.setOnClickListener(this);
            hideFloatRow.setOnClickListener(this);
            deleteAccountRow.setOnClickListener(this);
            logoutRow.setOnClickListener(this);
            equityView.setOnClickListener(this);
            rechargeRecordView.setOnClickListener(this);
            scanView.setOnClickListener(this);
            integralRuleIcon.setOnClickListener(this);
            // Registered before setChecked below, so restoring a stored value that differs from
            // the current state fires onCheckedChanged, which writes the same value back.
            autoLoginBox.setOnCheckedChangeListener(this);
        }

        // Defaults to false when the key has never been written.
        autoLoginBox.setChecked((Boolean) SPUtils.get(getActivity(), "isautologin", false));

        // Already-upgraded accounts hide the upgrade row; nothing in this class shows it again.
        // The session's info bean and its data must be non-null here.
        if (TwBaseInfo.gSessionObj.getInfoBean().getData().isUpgrade()) {
            upgradeRow.setVisibility(View.GONE);
        }
        // Runs on every view creation, so labels reflect the session after returning from a child
        // page such as the bind-phone screen.
        refreshStatusViews();
        ((UserInfoViewModel) viewModel).loadVipInfo();


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("account", "onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            String jump = getArguments().getString("jump");
            if (JUMP_BIND_PHONE.equals(jump)) {
                bindPhoneRow.callOnClick();
            } else if (JUMP_DELETE_ACCOUNT.equals(jump)) {
                deleteAccountRow.callOnClick();
            }
            getArguments().clear();
        }
    }

    @Override
    protected AbsViewModel provide() {
        return createViewModel();
    }

    protected UserInfoViewModel createViewModel() {
        return new UserInfoViewModel(this);
    }

    /**
     * Passed to updateLoginInfo; each navigation that needs fresh login data runs only inside
     * onSuccess.
     */
    public interface SuccessCallback {
        void onSuccess();
    }
}
