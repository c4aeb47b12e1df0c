/*
 * Collects a new phone and an SMS code and hands each step to the com.eltator.ui
 * BindPhoneViewModel built in the constructor. A get-code tap checks the phone and asks for a code
 * of the set type, and showSendVerifyCodeSuccess then starts the shared 60-second countdown. A
 * bind tap checks both fields and asks for the code to be checked. showCheckVerifyCodeSuccess then
 * binds with the saved phone and code, and showBindPhoneSuccess stops the countdown and notifies
 * the listener.
 */
package com.eltator.gamesdk.internal.usercenter.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.BindPhoneViewModel;

/**
 * Binds a new phone to the logged-in account: the phone, an SMS code sent to it (60 s until the
 * next one), then the code is checked and the phone bound. setType names the SMS kind.
 */
public class BindPhoneView extends LinearLayout implements View.OnClickListener {

    public interface OnBindPhoneSuccessListener {
        void onBindPhoneSuccess();
    }

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeText;
    private Button bindButton;

    /**
     * The SMS kind sent with code requests. ReplaceBindPhoneFragment sets the same value
     * explicitly.
     */
    private String type = "4";
    /**
     * Kept as fields because binding happens in a later call, showCheckVerifyCodeSuccess, after
     * the check request returns.
     */
    private String phone = "";
    private String code = "";
    private OnBindPhoneSuccessListener listener;
    private final BindPhoneViewModel viewModel;
    private CountDownTimer countDownTimer;

    public BindPhoneView(Context context) {
        this(context, null);
    }

    public BindPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(TwUtils.addRInfo(context, "layout", "eltator_view_bind_phone"), this, true);
        phoneEdit = findViewById(TwUtils.addRInfo(context, "id", "eltator_et_bind_phone"));
        codeEdit = findViewById(TwUtils.addRInfo(context, "id", "eltator_et_bind_code"));
        getCodeText = findViewById(TwUtils.addRInfo(context, "id", "eltator_tv_bind_get_code"));
        bindButton = findViewById(TwUtils.addRInfo(context, "id", "eltator_btn_bind_phone"));
        getCodeText.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        viewModel = new BindPhoneViewModel(this);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOnBindPhoneSuccessListener(OnBindPhoneSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeText) {
            // A get-code tap also overwrites phone, so the saved value is whatever was typed at
            // the latest tap of either control.
            phone = phoneEdit.getText().toString().trim();
            if (!TwUtils.isMobileNumber(phone)) {
                ToastUtils.toastShow(getContext(), "请输入正确手机号");
                return;
            }
            viewModel.sendVerifyCode(TwBaseInfo.gSessionObj.getUname(), phone, type);
        } else if (v == bindButton) {
            phone = phoneEdit.getText().toString().trim();
            code = codeEdit.getText().toString().trim();
            // The phone is checked again at bind time, since the field may have changed after the
            // code was sent.
            if (!TwUtils.isMobileNumber(phone)) {
                ToastUtils.toastShow(getContext(), "请输入正确手机号");
                return;
            }
            // Only emptiness is checked here; any other code is passed on to checkVerifyCode.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShow(getContext(), "请输入验证码");
                return;
            }
            viewModel.checkVerifyCode(TwBaseInfo.gSessionObj.getUname(), code, phone);
        }
    }

    public void showSendVerifyCodeSuccess(BaseDataV2 data) {
        ToastUtils.toastShow(getContext(), "验证码已发送");
        // The returned timer is kept so that success and detach can cancel it.
        countDownTimer = VerifyCodeView.startCountdown(getCodeText);
    }

    /**
     * The code is right: the phone is bound with it.
     */
    public void showCheckVerifyCodeSuccess(BaseDataV2 data) {
        viewModel.bindPhone(phone, code);
    }

    public void showBindPhoneSuccess(BaseDataV2 data) {
        ToastUtils.toastShow(getContext(), "手机绑定成功");
        if (countDownTimer != null) {
            // Cancelling stops the ticks without running onFinish, so the get-code text keeps its
            // last count and stays unclickable.
            countDownTimer.cancel();
        }
        if (listener != null) {
            listener.onBindPhoneSuccess();
        }
    }

    public void showError(int code, String msg) {
        VerifyCodeView.showError(getContext(), code, msg);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks once the view leaves the window, as happens when
        // ReplaceBindPhoneFragment clears its step area.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
