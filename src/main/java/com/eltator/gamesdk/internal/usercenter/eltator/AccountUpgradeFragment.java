/*
 * Runs a two-step account upgrade for the logged-in session. Step one shows the session phone
 * masked and read-only, requests an SMS code with a countdown on the get-code view, and checks the
 * entered code. onPhoneVerified then swaps in step two, where a new account and password are
 * submitted. The calls to AccountViewModel are sendVerifyCode, checkVerifyCode and upgradeAccount,
 * and results arrive through onVerifyCodeSent, onPhoneVerified, onUpgradeSuccess and showError. A
 * successful upgrade logs the user out through the plugin listener.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.proguard.AccountUpgradeHintDialog;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.AccountViewModel;

public class AccountUpgradeFragment extends AbsFragmentController
        implements View.OnClickListener {

    private View rootView;
    private ImageView backButton;
    private RelativeLayout stepOneLayout;
    private RelativeLayout stepTwoLayout;
    private EditText phoneText;
    private EditText verifyCodeText;
    private TextView getCodeView;
    private Button nextButton;
    private EditText newAccountText;
    private EditText newPasswordText;
    private CheckBox hidePasswordBox;
    private Button submitButton;

    /**
     * Null until the first onCreateView; while it is null, onVerifyCodeSent shows only the toast
     * and does not disable the get-code view.
     */
    private CountDownTimer countDownTimer;
    /**
     * Number shown on the get-code view; each tick displays it and then decrements it, and
     * onFinish puts it back to 60.
     */
    private int secondsLeft = 60;

    /**
     * This is a 60-second countdown with one-second ticks. The first onCreateView creates it; a
     * recreated view keeps the running one, which onDestroy cancels.
     */
    private void createCountdownTimer() {
        this.countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onFinish() {
                // Resetting secondsLeft makes the next code request count down from 60 again;
                // clickability and the highlight colour are restored so another code can be
                // requested.
                secondsLeft = 60;
                getCodeView.setText("获取验证码");
                getCodeView.setClickable(true);
                getCodeView.setTextColor(Color.parseColor("#FFA201"));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The label comes from the secondsLeft counter, not from millisUntilFinished. It
                // shows the value before decrementing, so it reads 60, 59 and so on.
                getCodeView.setText(secondsLeft + " s");
                secondsLeft--;
            }
        };
    }

    /**
     * Supplies the AccountViewModel that provide returns; the viewModel field is cast to this type
     * in onClick.
     */
    protected AccountViewModel createViewModel() {
        return new AccountViewModel(this);
    }

    /**
     * Toasts the error code and message together.
     */
    public void showError(int code, String msg) {
        ToastUtils.toastShow(getActivity(), "错误码：+" + code + "  " + msg);
    }

    /**
     * Shows the server message, then greys out the get-code view and makes it unclickable while
     * the timer runs, so no new request can be made until onFinish.
     */
    public void onVerifyCodeSent(BaseDataV2 data) {
        ToastUtils.toastShow(getActivity(), data.getErrorMessage());
        if (countDownTimer != null) {
            getCodeView.setText(secondsLeft + " s");
            getCodeView.setTextColor(Color.parseColor("#999999"));
            getCodeView.setClickable(false);
            countDownTimer.start();
        }
    }

    /**
     * Shows the upgrade hint dialog under the tag "twAccountUpgradeHintDialog" using this
     * fragment's manager.
     */
    public void showUpgradeHint() {
        new AccountUpgradeHintDialog()
                .show(getFragmentManager(), "twAccountUpgradeHintDialog");
    }

    /**
     * Moves from phone verification to the new-account form; the data argument is not read.
     */
    public void onPhoneVerified(BaseDataV2 data) {
        stepOneLayout.setVisibility(View.GONE);
        stepTwoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * After the success toast, the session is logged out through the plugin listener.
     */
    public void onUpgradeSuccess(BaseDataV2 data) {
        ToastUtils.toastShow(getActivity(), "账号升级成功");
        SDKPlugin.getInstance().getPluginResultListener().onLogout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, lookups and click listeners happen only once; a recreated view reuses the
        // cached root and fields.
        if (rootView == null) {
            rootView = inflater.inflate(
                    TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_account_upgrade"), container, false);

            backButton = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
            stepOneLayout = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_step1"));
            stepTwoLayout = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_step2"));
            phoneText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_phone"));
            verifyCodeText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_verify_code"));
            getCodeView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_get_code"));
            nextButton = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_next"));
            newAccountText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_new_account"));
            newPasswordText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_new_password"));
            hidePasswordBox = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_hide_password"));
            submitButton = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_submit"));

            // The checkbox listener is set outside this block, so it is re-registered on every
            // onCreateView.
            getCodeView.setOnClickListener(this);
            backButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);
        }

        // Refilled on each view creation with the masked session phone and made unfocusable, so
        // the user cannot edit it.
        phoneText.setText(TwUtils.hideNumberForPhone(TwBaseInfo.gSessionObj.getPhone()));
        phoneText.setFocusable(false);
        phoneText.setFocusableInTouchMode(false);

        // Reuses an existing timer so a countdown still running when the view is rebuilt is not
        // replaced.
        if (countDownTimer == null) {
            createCountdownTimer();
        }
        hidePasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the password as plain text; unchecked masks it.
                    newPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    newPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Moves the cursor to the end of the text after the input type changes.
                newPasswordText.setSelection(newPasswordText.getText().toString().length());
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Pops the back stack, returning to the page that opened this one.
        if (view == backButton) {
            getFragmentManager().popBackStack();
        } else if (view == getCodeView) {
            // The code request sends the session user name, but only after the session phone
            // passes isMobileNumber.
            if (!TwUtils.isMobileNumber(TwBaseInfo.gSessionObj.getPhone())) {
                ToastUtils.toastShow(getActivity(), "手机号码异常");
                return;
            }
            // Reports an interval event before the request is sent.
            LogReportUtils.getDefault().onIntervalReport("240");
            ((AccountViewModel) viewModel).sendVerifyCode(TwBaseInfo.gSessionObj.getUname());
        } else if (view == nextButton) {
            // Before the code is checked, the session phone must be valid and the code field
            // non-empty; success arrives through onPhoneVerified.
            if (!TwUtils.isMobileNumber(TwBaseInfo.gSessionObj.getPhone())) {
                ToastUtils.toastShow(getActivity(), "手机号码异常");
                return;
            }

            if (TextUtils.isEmpty(verifyCodeText.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "请输入验证码");
                return;
            }

            ((AccountViewModel) viewModel).checkVerifyCode(verifyCodeText.getText().toString());
        } else if (view == submitButton) {
            // Both new fields must be non-empty before upgradeAccount is called with the session
            // user name and uid plus the new account and password.
            if (TextUtils.isEmpty(newAccountText.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "请输入新账号");
                return;
            }
            if (TextUtils.isEmpty(newPasswordText.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "请输入密码");
                return;
            }

            ((AccountViewModel) viewModel).upgradeAccount(
                    TwBaseInfo.gSessionObj.getUname(),
                    TwBaseInfo.gSessionObj.getUid(),
                    newAccountText.getText().toString(),
                    newPasswordText.getText().toString()
            );
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks from updating getCodeView after the fragment is destroyed.
        super.onDestroy();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    @Override
    protected AbsViewModel provide() {
        return createViewModel();
    }

}
