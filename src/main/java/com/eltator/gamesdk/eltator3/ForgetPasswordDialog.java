/*
 * Runs a password recovery dialog that moves through four pages: account check, phone code check,
 * new password entry, and a tips page with a support contact. Clicks check the input, show a
 * loading indicator and call the ForgetPasswordViewModel. The view model answers through the
 * ForgetPasswordView callbacks, which hide the indicator and pick the next page. Two session ids
 * chain the server calls: the id returned when a code is sent goes with the code check, and the id
 * from that check goes with the reset. The views are bound in initView, so no page switch or
 * callback may run before it.
 */
package com.eltator.gamesdk.eltator3;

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
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.ForgetPasswordViewModel;
import com.eltator.ui.LoadingDialogUtils;
import com.eltator.ui.WxGzhDialog;

/**
 * The dialog is both the click listener for all its buttons and the view the view model reports
 * back to, so every step's request and result pass through this one object.
 */
public class ForgetPasswordDialog extends AbsDialogFragmentViewController implements View.OnClickListener, ForgetPasswordViewModel.ForgetPasswordView {

    private ImageView ivBack;
    private ImageView ivClose;
    private LinearLayout accountVerifyLayout;
    private LinearLayout phoneVerifyLayout;
    private LinearLayout resetPasswordLayout;
    private LinearLayout tipsLayout;

    private EditText accountInput;
    private Button verifyAccountButton;

    private EditText phoneInput;
    private EditText verifyCodeInput;
    private TextView sendCodeView;
    private Button phoneVerifyButton;

    private EditText password1Input;
    private EditText password2Input;
    private CheckBox password1Checkbox;
    private CheckBox password2Checkbox;
    private Button resetPasswordButton;

    private Button callServerButton;

    /**
     * Set by onSendCodeSuccess and sent with the code in verifyCode. It is cleared each time the
     * phone page is shown, so a code from an earlier visit is not reused.
     */
    private String phoneSessionId;
    /**
     * Set by onResetVerifySuccess and sent with the new password. It is cleared along with
     * phoneSessionId when the phone page is shown.
     */
    private String resetSessionId;
    /**
     * Holds the page now showing. onClick reads it to decide what the back arrow does.
     */
    private int step;
    /**
     * The first three values are consecutive, so step - 1 gives the previous page. For example,
     * 1003 - 1 = 1002 leads from reset back to phone verify.
     */
    private static final int STEP_ACCOUNT_VERIFY = 1001;
    private static final int STEP_PHONE_VERIFY = 1002;
    private static final int STEP_RESET_PASSWORD = 1003;
    private static final int STEP_TIPS = 1004;
    private CountDownTimer countDownTimer;
    /**
     * This is both the seconds shown and the count the timer lowers. It is set back to 60 when the
     * timer finishes and when the phone page is shown.
     */
    private int countdownSeconds = 60;
    private String customerUrl;
    private String wxGzhUrl;//微信公众号地址

    /**
     * Prefills the account field in initView. After a successful account check it is replaced with
     * the trimmed input.
     */
    public String account;

    /**
     * Shows exactly one of the four layouts. The back arrow is shown on the three input pages and
     * the close icon only on the tips page. This needs the views bound by initView.
     */
    private void showStep(int step) {
        this.step = step;
        switch (this.step) {
            case STEP_ACCOUNT_VERIFY:
                accountVerifyLayout.setVisibility(View.VISIBLE);
                phoneVerifyLayout.setVisibility(View.GONE);
                resetPasswordLayout.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.GONE);
                ivBack.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.GONE);
                break;
            case STEP_PHONE_VERIFY:
                accountVerifyLayout.setVisibility(View.GONE);
                phoneVerifyLayout.setVisibility(View.VISIBLE);
                resetPasswordLayout.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.GONE);
                ivBack.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.GONE);
                // Entering the phone page starts a fresh attempt: the old session ids are dropped
                // and any running countdown is stopped, so the send-code text is clickable again.
                phoneSessionId = "";
                resetSessionId = "";
                //初始化倒计时时间60s
                if (countDownTimer != null)
                    countDownTimer.cancel();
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
                ivBack.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.GONE);
                break;
            case STEP_TIPS:
                accountVerifyLayout.setVisibility(View.GONE);
                phoneVerifyLayout.setVisibility(View.GONE);
                resetPasswordLayout.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.VISIBLE);
                ivBack.setVisibility(View.GONE);
                ivClose.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one timer with a total of countdownSeconds seconds, which is 60 s because it is
     * created right after the field is set, and one tick per second. The same object is started
     * again on each successful send. Each tick lowers countdownSeconds and shows it with an "s"
     * suffix, e.g. 60 → "59s".
     */
    private void initCountDown() {
        countDownTimer = new CountDownTimer(1000L * countdownSeconds, 1000L) {
            @Override
            public void onTick(long l) {
                countdownSeconds--;
                sendCodeView.setText(countdownSeconds + "s");
            }

            @Override
            public void onFinish() {
                // Restores the count and the clickable send-code text, matching the reset done in
                // showStep.
                countdownSeconds = 60;
                sendCodeView.setText("获取验证码");
                sendCodeView.setTextColor(Color.parseColor("#2F2F2F"));
                sendCodeView.setClickable(true);
            }
        };
    }

    protected ForgetPasswordViewModel createViewModel() {
        return new ForgetPasswordViewModel(this);
    }

    /**
     * A coded error only shows a toast; the dialog stays on its page so the user can try again.
     */
    public void onErrorCode(int code, String error) {
        LoadingDialogUtils.dismissLoading();
        ToastUtils.toastShow(getActivity(), "错误码[" + code + "," + error + "]");
    }


    /**
     * Locks the send-code text and starts the countdown only after the server accepts the request.
     * This way a failed send leaves the text clickable.
     */
    public void onSendCodeSuccess(BaseDataV2 data) {
        LoadingDialogUtils.dismissLoading();
        phoneSessionId = data.getSessionId();
        sendCodeView.setClickable(false);
        sendCodeView.setText(String.valueOf(countdownSeconds));
        sendCodeView.setTextColor(Color.parseColor("#FFD700"));
        if (countDownTimer != null)
            countDownTimer.start();
    }

    /**
     * Having no response, no data or an empty phone all lead to the tips page, which offers the
     * support contact instead.
     */
    public void onCheckAccount(CheckAccountHasPhoneBean phoneBean) {
        LoadingDialogUtils.dismissLoading();
        if (phoneBean == null || phoneBean.getData() == null || TextUtils.isEmpty(phoneBean.getData().getPhone())) {
            showStep(STEP_TIPS);
            return;
        }
        showStep(STEP_PHONE_VERIFY);
        // The account is saved only when a phone is found. The phone field, disabled in initView,
        // shows the number the server returned.
        account = accountInput.getText().toString().trim();
        phoneInput.setText(phoneBean.getData().getPhone());
    }
    /**
     * Must be called before initView for the value to appear in the account field.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void onResetVerifySuccess(BaseDataV2 data) {
        LoadingDialogUtils.dismissLoading();
        resetSessionId = data.getSessionId();
        showStep(STEP_RESET_PASSWORD);
    }

    /**
     * Unlike onErrorCode, this failure closes the whole dialog after showing the server's message.
     */
    public void onRequestFailed(BaseDataV2 data) {
        LoadingDialogUtils.dismissLoading();
        ToastUtils.toastShow(getActivity(), data.getErrorMessage());
        dismiss();
    }

    @Override
    public String getLayoutId() {
        return "layout_dialog_xgame_forget_password";
    }

    @Override
    public void initView(View root) {
        // Each view is found with an id that TwUtils.addRInfo returns for a resource type and
        // name, not with a generated R field.
        ivBack = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        ivClose = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close"));
        accountVerifyLayout = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_account_verify"));
        phoneVerifyLayout = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_phone_verify"));
        resetPasswordLayout = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_reset_password"));
        tipsLayout = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_tips"));

        accountInput = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_account"));
        verifyAccountButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_verify_account"));

        phoneInput = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_phone"));
        verifyCodeInput = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_verify_code"));
        sendCodeView = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_send_code"));
        phoneVerifyButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_phone_verify"));

        password1Input = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_password_1"));
        password2Input = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_password_2"));
        password1Checkbox = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_pwd_hide_and_show_1"));
        password2Checkbox = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_pwd_hide_and_show_2"));
        resetPasswordButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_reset_password"));

        callServerButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_call_sever"));

        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        verifyAccountButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        phoneVerifyButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);
        callServerButton.setOnClickListener(this);
        // Checked shows the password in plain text; unchecked masks it again.
        password1Checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    password1Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    password1Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //切换后将EditText光标置于末尾
                password1Input.setSelection(password1Input.getText().length());
            }
        });
        password2Checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    password2Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    password2Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //切换后将EditText光标置于末尾
                password2Input.setSelection(password2Input.getText().length());
            }
        });

        // The phone number comes only from the account check, so the user cannot edit it.
        phoneInput.setEnabled(false);
        accountInput.setText(account);
        // The page must be set after all views are found, and before initCountDown, which relies
        // on countdownSeconds having been reset here.
        showStep(STEP_ACCOUNT_VERIFY);
        initCountDown();

        // The support links come from init data cached under "INITLOGINDATA". If that entry is
        // empty or has no data, customerUrl and wxGzhUrl stay null.
        String initJson = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
        if (!TextUtils.isEmpty(initJson)) {
            InitBean initBean = JsonUtils.fromJson(initJson, InitBean.class);
            if (null != initBean && null != initBean.getData()) {
                customerUrl = initBean.getData().getCustomer().getOnkf();
                wxGzhUrl = initBean.getData().getCustomer().getGzh_url();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // On the first page the back arrow closes the dialog. On the phone and reset pages it goes
        // one page back. On the tips page it is hidden.
        if (view == ivBack) {
            if (step == STEP_ACCOUNT_VERIFY) {
                dismiss();
            } else if (step == STEP_PHONE_VERIFY || step == STEP_RESET_PASSWORD) {
                // Going back from reset to the phone page runs showStep's phone branch. That
                // clears both session ids, so the code must be sent and checked again.
                showStep(step - 1);
            }
        } else if (view == ivClose) {
            dismiss();
        } else if (view == verifyAccountButton) {
            if (TextUtils.isEmpty(accountInput.getText().toString().trim()) ) {
                ToastUtils.toastShow(getActivity(), "请输入账号");
                return;
            }
            LoadingDialogUtils.showLoading(getActivity());
            ((ForgetPasswordViewModel) viewModel).checkAccount( accountInput.getText().toString().trim());
        } else if (view == sendCodeView) {
            LoadingDialogUtils.showLoading(getActivity());
            ((ForgetPasswordViewModel) viewModel).sendVerifyCode(accountInput.getText().toString().trim());
        } else if (view == phoneVerifyButton) {
            if (TextUtils.isEmpty(verifyCodeInput.getText().toString().trim())) {
                ToastUtils.toastShow(getActivity(), "请输入验证码" );
                return;
            }
            LoadingDialogUtils.showLoading(getActivity());
            ((ForgetPasswordViewModel) viewModel).verifyCode(verifyCodeInput.getText().toString().trim(), phoneSessionId);
        } else if (view == resetPasswordButton) {
            if (TextUtils.isEmpty(password1Input.getText().toString().trim())) {
                ToastUtils.toastShow(getActivity(), "请输入新密码");
                return;
            }
            // The two trimmed entries must match. Since the first is already known to be
            // non-empty, this also rules out an empty second entry.
            if (!password1Input.getText().toString().trim().equals(password2Input.getText().toString().trim())) {
                ToastUtils.toastShow(getActivity(), "两次密码输入不一致");
                return;
            }
            LoadingDialogUtils.showLoading(getActivity());
            ((ForgetPasswordViewModel) viewModel).resetPassword(password1Input.getText().toString().trim(), resetSessionId);
        } else if (view == callServerButton) {
            // A non-empty account page address opens the WeChat account dialog; otherwise customerUrl
            // is opened as a web page.
            if (!TextUtils.isEmpty(wxGzhUrl)) {
                WxGzhDialog wxGzhDialog = new WxGzhDialog();
                wxGzhDialog.show(getActivity().getFragmentManager(), "XGameWxGzhDialog");
            } else {
                Intent intent = new Intent(getActivity(), TwCommonWebActivity.class);
                intent.putExtra("url", customerUrl);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from writing to sendCodeView after the dialog is
        // destroyed. Nulling the timer makes the check in showStep skip it afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sets the window width to the tw_dp_330 dimension and wraps the height. Touches outside
        // the dialog do not cancel it, so the flow ends only through the back arrow, the close
        // icon or a failure.
        if (getDialog() != null && getDialog().getWindow() != null) {
            int id = TwUtils.addRInfo(getActivity(), "dimen", "tw_dp_330");
            int width = (int)getActivity().getResources().getDimension(id);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected AbsViewModel provide() {
        return createViewModel();
    }
}
