/*
 * Builds the normal quick-registration form with a user-agreement row. During construction it
 * decides whether the agreement row shows, based on the agreement URL and the SDK's agreement
 * switch. It wires the inputs and then calls requestAccountNo, which reports interval "50" and
 * shows a loading dialog. Register proceeds only if the agreement is accepted (unless the switch
 * is 1) and both fields are non-empty. It may then show a second-step verification dialog.
 * Reaching the end of the flow reports interval "60".
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;

/**
 * @description: 快速注册正常界面
 */
public class RegisterQuickView extends FrameLayout {

    public EditText passwordInput;
    public CustomEditText accountInput;
    public CheckBox agreementCheckBox, hidePasswordCheckBox;
    public ImageView refreshButton;
    public TextView agreementLink;
    public Button registerButton;
    public final Activity activity;
    public final View rootView;

    /**
     * This constructor inflates with a null parent, so the bound views live in a tree that is
     * never attached to this view.
     */
    public RegisterQuickView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        rootView = FrameLayout.inflate(activity,
                TwUtils.addRInfo("layout", "eltator_register_quick"), null);
        this.activity = activity;
        initViews();
        requestAccountNo();
    }

    public RegisterQuickView(Activity activity) {
        super(activity);
        this.activity = activity;
        rootView = FrameLayout.inflate(activity,
                TwUtils.addRInfo("layout", "eltator_register_quick"), this);
        initViews();
        requestAccountNo();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initViews() {
        // 处理协议隐藏显示
        if (!TextUtils.isEmpty(BaseService.XIEYIHTML)) {
            RelativeLayout relativeLayout =
                    rootView.findViewById(TwUtils.addRInfo("id", "eltator_relativelayout_register_checkbox"));
            if (relativeLayout.getVisibility() == View.GONE) {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }

        // This check runs after the URL check, so a switch value of 1 always wins. It sets the row
        // INVISIBLE, which hides the row but keeps its space, even if the step above just made it
        // visible.
        if (TwConnectSDK.getInstance().getAgreementSwitch() == 1) {
            // 协议开关为1时隐藏协议勾选
            RelativeLayout relativeLayout =
                    rootView.findViewById(TwUtils.addRInfo("id", "eltator_relativelayout_register_checkbox"));
            relativeLayout.setVisibility(View.INVISIBLE);
        }
        accountInput = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
        // Clearing the account through the field's delete action also clears the password. The
        // listener reads passwordInput when it fires, so that field being bound a few lines later
        // is fine.
        accountInput.setDeleteTextListern(new CustomEditText.DeleteTextListener() {
            @Override
            public void onDeleteText() {
                passwordInput.setText("");
            }
        });
        passwordInput = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));
        registerButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_reg"));
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the switch at any value other than 1, the agreement box must be ticked.
                // agreementCheckBox is bound further down, which works because this runs only on a
                // click.
                if (TwConnectSDK.getInstance().getAgreementSwitch() != 1) {
                    if (agreementCheckBox.isChecked()) {
                        submitRegister();
                    } else {
                        ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                    }
                } else {
                    // 协议开关为1时无需勾选协议
                    submitRegister();
                }
            }
        });

        refreshButton = rootView.findViewById(TwUtils.addRInfo("id", "iv_login_refurbish"));

        agreementLink = rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_accept_agreement"));
        // setFlags replaces every paint flag with underline alone, which clears anti-aliasing; the
        // next line turns anti-aliasing back on.
        agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        agreementLink.getPaint().setAntiAlias(true);//抗锯齿
        agreementLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开协议页面
                getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class)
                        .putExtra("directLoad", true)
                        .putExtra("url", BaseService.XIEYIHTML));
            }
        });
        agreementCheckBox = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_accept_agreement"));
        // 协议控件
        if (TwConnectSDK.getInstance().isCheck()) {
            if (agreementCheckBox != null) {
                agreementCheckBox.setChecked(false);
            }
        }
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAccountNo();
            }
        });

        hidePasswordCheckBox = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_account_login_hide_show"));
        hidePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                passwordInput.setSelection(passwordInput.length());
            }
        });

        onPostInit();
    }

    /**
     * Empty hook, called as the last step of initViews.
     */
    private void onPostInit() {
    }

    /**
     * 获取账号
     */
    private void requestAccountNo() {
        // 一次打点
        LogReportUtils.getDefault().onIntervalReport("50");
        // 显示加载弹窗
        LoadingDialogUtils.showLoading(activity, "账号获取中", true);
    }

    /**
     * Checks run in order, account first and then password, and each failure stops with its own
     * toast. Whitespace-only text counts as filled.
     */
    public void submitRegister() {
        if (TextUtils.isEmpty(accountInput.getText())) {
            ToastUtils.toastShow(activity, "未获取账号");
            return;
        }
        if (TextUtils.isEmpty(passwordInput.getText())) {
            ToastUtils.toastShow(activity, "未获取密码");
            return;
        }
        // 是否需要二次验证
        if (TwConnectSDK.getInstance().isNeedVerification()) {
            showVerificationDialog();
        } else {
            reportInterval60();
        }
    }

    /**
     * 显示二级验证
     */
    private void showVerificationDialog() {
        new VerificationDialog(activity, new VerificationDialog.VerifyListener() {
            @Override
            public void onVerifySuccess() {
                // 验证通过
                // 统计
                reportInterval60();
            }

            @Override
            public void onVerifyFail() {
            }
        }).show();
    }

    /**
     * 打点60
     */
    private void reportInterval60() {
        LogReportUtils.getDefault().onIntervalReport("60");
    }

}
