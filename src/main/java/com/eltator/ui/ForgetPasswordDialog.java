/*
 * Dialog that walks a user through resetting a forgotten password using four panels: account
 * check, SMS code, new password, and a support tips panel. showStep shows one panel at a time, and
 * the back and close icons follow the current step. Each button shows a loading dialog and then
 * sends a request to the view model from provide(). The view model answers through the callback
 * methods, and each of them hides the loading dialog. Server session ids link the steps: sending a
 * code stores phoneSessionId for verifyCode, and a verified code stores resetSessionId for
 * resetPassword.
 */
package com.eltator.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 说明：忘记密码
 */
public class ForgetPasswordDialog extends AbsDialogFragmentViewController<ForgetPasswordViewModel> implements View.OnClickListener, ForgetPasswordViewModel.ForgetPasswordView {
    /**
     * Step ids are consecutive, so the back icon moves one step back by subtracting 1, e.g. 1003
     * to 1002.
     */
    public final static int STEP_ACCOUNT_VERIFY = 1001;
    public final static int STEP_PHONE_VERIFY = 1002;
    public final static int STEP_RESET_PASSWORD = 1003;
    public final static int STEP_TIPS = 1004;
    /**
     * Current step, written only by showStep and read by the back-icon handler.
     */
    public int step;
    /**
     * Set through setAccount before the view is built so the account field is prefilled; replaced
     * with the trimmed input once the account check finds a phone.
     */
    public String account; // 账号
    public ImageView backIv; // 返回键
    public ImageView closeIv; // 关闭键
    public LinearLayout accountVerifyLayout; // 账号验证
    public LinearLayout phoneVerifyLayout; // 手机验证
    public LinearLayout resetPasswordLayout; // 设置新密码
    public LinearLayout tipsLayout; // 提示意见反馈
    public EditText accountInput; // 账号输入
    public Button verifyAccountButton; // 下一步按钮
    public EditText phoneInput;
    public EditText verifyCodeInput;
    public TextView sendCodeView;
    public Button phoneVerifyButton;
    public EditText password1Input;
    public EditText password2Input;
    public CheckBox showPassword1Check;
    public CheckBox showPassword2Check;
    public Button resetPasswordButton;
    public Button callServerButton;
    /**
     * Created once in initView with a fixed 60-second span, then reused across sends through start
     * and cancel.
     */
    public CountDownTimer countDownTimer;
    /**
     * Seconds left, shown on the send-code view; the timer lowers it, and it is reset to 60 when
     * the timer finishes or the phone step is entered again. The timer's own span is fixed when it
     * is created and does not follow later changes to this field.
     */
    public int countdownSeconds = 60; // 短信倒计时60s
    /**
     * Returned when a code is sent and passed to verifyCode; cleared each time the phone step is
     * entered.
     */
    public String phoneSessionId;
    /**
     * Returned when the code is verified and passed to resetPassword.
     */
    public String resetSessionId;
    /**
     * Read from cached init data; a non-empty value makes the support button open the official
     * account dialog instead of the web page.
     */
    public String wechatUrl;
    /**
     * Support page opened in the web activity when wechatUrl is empty.
     */
    public String serviceUrl;

    @Override
    public ForgetPasswordViewModel provide() {
        return new ForgetPasswordViewModel(this);
    }

    @Override
    public String getLayoutId() {
        // Returned as a resource name, not a numeric id.
        return "layout_dialog_xgame_forget_password";
    }

    @Override
    public void initView(View parent) {
        // Every view is resolved by resource name at runtime through TwUtils rather than through R
        // constants.
        backIv = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        closeIv = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close"));
        accountVerifyLayout = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_account_verify"));
        phoneVerifyLayout = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_phone_verify"));
        resetPasswordLayout = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_reset_password"));
        tipsLayout = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_tips"));
        accountInput = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_account"));
        verifyAccountButton = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_verify_account"));
        phoneInput = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_phone"));
        verifyCodeInput = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_verify_code"));
        sendCodeView = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_send_code"));
        phoneVerifyButton = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_phone_verify"));
        password1Input = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_password_1"));
        password2Input = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_password_2"));
        showPassword1Check = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_pwd_hide_and_show_1"));
        showPassword2Check = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_pwd_hide_and_show_2"));
        resetPasswordButton = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_reset_password"));
        callServerButton = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_call_sever"));

        backIv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        verifyAccountButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        phoneVerifyButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);
        callServerButton.setOnClickListener(this);

        showPassword1Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (b) {
                    password1Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    password1Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //将光标移到文本末尾
                password1Input.setSelection(password1Input.getText().length());
            }
        });

        showPassword2Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same show/hide toggle for the confirmation field.
                if (b) {
                    password2Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    password2Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //将光标移到文本末尾
                password2Input.setSelection(password2Input.getText().length());
            }
        });

        // The phone number comes from the account check and is for display only.
        phoneInput.setEnabled(false); // 手机号无法编辑
        accountInput.setText(account);

        // Each opening starts at the account panel; the timer is built afterwards and is first
        // used in the phone step.
        showStep(STEP_ACCOUNT_VERIFY);
        initCountDownTimer();

        // Init data is cached as JSON under this key; if it is absent, both support URLs stay
        // null.
        String initInfo = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
        if (!TextUtils.isEmpty(initInfo)) {
            InitBean result = JsonUtils.fromJson(initInfo, InitBean.class);
            if (result != null && result.getData() != null) {
                // 问题码接入客服系统
                serviceUrl = result.getData().getCustomer().getOnkf();

                // 官网公众号
                wechatUrl = result.getData().getCustomer().getGzh_url();
            }
        }
    }

    /**
     * Makes exactly one panel visible for each known step id; an id outside the four constants
     * updates step but leaves every view as it was.
     */
    private void showStep(int step) {
        this.step = step;
        switch (step) {
            case STEP_ACCOUNT_VERIFY:
                accountVerifyLayout.setVisibility(View.VISIBLE);
                phoneVerifyLayout.setVisibility(View.GONE);
                resetPasswordLayout.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.GONE);
                backIv.setVisibility(View.VISIBLE);
                closeIv.setVisibility(View.GONE);
                break;
            case STEP_PHONE_VERIFY:
                accountVerifyLayout.setVisibility(View.GONE);
                phoneVerifyLayout.setVisibility(View.VISIBLE);
                resetPasswordLayout.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.GONE);
                backIv.setVisibility(View.VISIBLE);
                closeIv.setVisibility(View.GONE);
                // Entering the phone step, including when coming back from the reset step, clears
                // both session ids and stops any running countdown, so a new code must be
                // requested.
                phoneSessionId = "";
                resetSessionId = "";
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countdownSeconds = 60;
                sendCodeView.setText("获取验证码");
                sendCodeView.setTextColor(Color.parseColor("#2F2F2F"));
                sendCodeView.setClickable(true);
                break;
            case STEP_RESET_PASSWORD:
                accountVerifyLayout.setVisibility(View.GONE);
                phoneVerifyLayout.setVisibility(View.GONE);
                resetPasswordLayout.setVisibility(View.VISIBLE);
                tipsLayout.setVisibility(View.GONE);
                backIv.setVisibility(View.VISIBLE);
                closeIv.setVisibility(View.GONE);
                break;
            case STEP_TIPS:
                accountVerifyLayout.setVisibility(View.GONE);
                phoneVerifyLayout.setVisibility(View.GONE);
                resetPasswordLayout.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.VISIBLE);
                // The tips panel has no back path; only the close icon is shown.
                backIv.setVisibility(View.GONE);
                closeIv.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 设置账号
     *
     * @param account 账号名称
     */
    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public void onClick(View view) {
        if (view == backIv) {
            // On the first step back closes the dialog; on the tips step the back icon is hidden,
            // so that case needs no branch.
            if (step == STEP_ACCOUNT_VERIFY) {
                dismiss();
            } else if (step == STEP_PHONE_VERIFY || step == STEP_RESET_PASSWORD) {
                // E.g. STEP_RESET_PASSWORD (1003) - 1 gives STEP_PHONE_VERIFY (1002), which also
                // clears the session ids.
                showStep(step - 1);
            }
        } else if (view == closeIv) {
            dismiss();
        } else if (view == verifyAccountButton) {
            // The trimmed text is both checked and sent, so surrounding spaces are dropped.
            if (TextUtils.isEmpty(accountInput.getText().toString().trim())) {
                ToastUtils.toastShow(getActivity(), "请输入账号");
            } else {
                LoadingDialogUtils.showLoading(getActivity());
                viewModel.checkAccount(accountInput.getText().toString().trim());
            }
        } else if (view == sendCodeView) {
            // There is no input check here; the view is made unclickable while a countdown runs,
            // so it cannot resend during that time. The code is requested for the text in the
            // account field.
            LoadingDialogUtils.showLoading(getActivity());
            viewModel.sendVerifyCode(accountInput.getText().toString().trim());
        } else if (view == phoneVerifyButton) {
            if (TextUtils.isEmpty(verifyCodeInput.getText().toString().trim())) {
                ToastUtils.toastShow(getActivity(), "请输入验证码");
            } else {
                LoadingDialogUtils.showLoading(getActivity());
                // Sends the code together with the session id saved in onSendCodeSuccess.
                viewModel.verifyCode(verifyCodeInput.getText().toString().trim(), phoneSessionId);
            }
        } else if (view == resetPasswordButton) {
            if (TextUtils.isEmpty(password1Input.getText().toString().trim())) {
                ToastUtils.toastShow(getActivity(), "请输入新密码");
            } else if (!password1Input.getText().toString().trim().equals(password2Input.getText().toString().trim())) {
                ToastUtils.toastShow(getActivity(), "两次密码输入不一致");
            } else {
                LoadingDialogUtils.showLoading(getActivity());
                viewModel.resetPassword(password1Input.getText().toString().trim(), resetSessionId);
            }
        } else if (view == callServerButton) {
            // Uses the official account dialog when its URL is known; otherwise opens serviceUrl
            // in the in-app web page.
            if (!TextUtils.isEmpty(wechatUrl)) {
                final WxGzhDialog wxGzhDialog = new WxGzhDialog();
                wxGzhDialog.show(getActivity().getFragmentManager(), "XGameWxGzhDialog");
            } else {
                Intent intent = new Intent(getActivity(), TwCommonWebActivity.class);
                intent.putExtra("url", serviceUrl);
                startActivity(intent);
            }
        }
    }

    private void initCountDownTimer() {
        // The span is fixed here: 60 × 1000 = 60000 ms, with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000,
                1000) {
            @Override
            public void onTick(long l) {
                // Each tick lowers the shared counter, e.g. 60 becomes 59 and the view reads
                // "59s".
                countdownSeconds--;
                sendCodeView.setText(countdownSeconds + "s");
            }

            @Override
            public void onFinish() {
                // Restores the counter, label, colour and clickability, the same reset that
                // showStep does for the phone step.
                countdownSeconds = 60;
                sendCodeView.setText("获取验证码");
                sendCodeView.setTextColor(Color.parseColor("#2F2F2F"));
                sendCodeView.setClickable(true);
            }
        };
    }

    public void onCheckAccount(CheckAccountHasPhoneBean result) {
        LoadingDialogUtils.dismissLoading();
        // A null reply, missing data or an empty phone all lead to the tips panel, because there
        // is no number to send a code to.
        if (result == null || result.getData() == null || TextUtils.isEmpty(result.getData().getPhone())) {
            showStep(STEP_TIPS);
        } else {
            showStep(STEP_PHONE_VERIFY);
            // Saves the account that passed the check, trimmed.
            account = accountInput.getText().toString().trim();
            phoneInput.setText(result.getData().getPhone());
        }
    }

    public void onSendCodeSuccess(BaseDataV2 data) {
        LoadingDialogUtils.dismissLoading();
        // The session id is saved for verifyCode, and the send view is locked and recoloured until
        // onFinish restores it.
        phoneSessionId = data.getSessionId();
        sendCodeView.setClickable(false);
        // Shows the starting count until the first tick replaces it with the "Ns" form.
        sendCodeView.setText("" + countdownSeconds);
        sendCodeView.setTextColor(Color.parseColor("#FFD700"));
        // The timer is null after onDestroy, so a response that arrives late does not start it.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    public void onResetVerifySuccess(BaseDataV2 data) {
        LoadingDialogUtils.dismissLoading();
        // This id is what resetPassword sends along with the new password.
        resetSessionId = data.getSessionId();
        showStep(STEP_RESET_PASSWORD);
    }

    public void onRequestFailed(BaseDataV2 data) {
        LoadingDialogUtils.dismissLoading();
        // Any failed request shows the server message and closes the whole dialog, so the user
        // starts again from the account step.
        ToastUtils.toastShow(getActivity(), data.getErrorMessage());
        dismiss();
    }

    public void onErrorCode(int code, String msg) {
        LoadingDialogUtils.dismissLoading();
        // Unlike onRequestFailed, this keeps the dialog open at its current step.
        ToastUtils.toastShow(getActivity(), "错误码[" + code + "," + msg + "]");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating views after destruction, and the null makes
        // onSendCodeSuccess skip starting the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Width comes from a dimen resource looked up by name, height wraps the content, and
            // taps outside the dialog do not close it.
            int dimenID = TwUtils.addRInfo(getActivity(), "dimen", "tw_dp_330");
            int widthHight = (int) getActivity().getResources().getDimension(dimenID);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setLayout(widthHight, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
