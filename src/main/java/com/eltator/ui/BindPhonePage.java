/*
 * A page whose two buttons drive ResetCodeViewModel. The send button asks for a code to the given
 * phone, and the button countdown starts once the server accepts. The next button submits the
 * typed code with the same phone. The page receives results as the view model's ResetCodeCallback.
 * On a verified code, it hands the reset session to the login flow through the event bus rather
 * than opening the next page itself.
 */
package com.eltator.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;

import de.greenrobot.event.EventBus;

/**
 * Password recovery, the code step (login event 17): sends a reset code to the account's bound
 * phone, checks the code entered and then opens the new-password page (login event 18 with the
 * reset session). Also the view of ResetCodeViewModel.
 */
public class BindPhonePage extends FrameLayout implements View.OnClickListener, ResetCodeViewModel.ResetCodeCallback {
    public final String account;
    public final String phone;
    public final ResetCodeViewModel viewModel;
    public TextView phoneText;
    public EditText codeInput;
    public CountDownTimerButton sendButton;
    public Button nextButton;

    public BindPhonePage(Activity activity, String account, String phone) {
        super(activity);
        this.account = account;
        this.phone = phone;
        // This page is passed as the view model's callback, so its results come back to the
        // methods below.
        this.viewModel = new ResetCodeViewModel(this);
        View root = inflate(activity, TwUtils.addRInfo(activity, "layout", "eltator_view_reset_password_code"), this);
        phoneText = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_reset_phone"));
        codeInput = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_reset_code"));
        sendButton = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_reset_send_code"));
        nextButton = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_reset_code_next"));
        sendButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Only a masked form of the number is shown, produced by TwUtils.hideNumberForPhone.
        phoneText.setText("验证码将发送至" + TwUtils.hideNumberForPhone(phone));
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            // The countdown starts only after the server confirms the send, not on the tap, so a
            // failed request leaves the button usable.
            viewModel.sendResetCode(phone);
        } else if (v == nextButton) {
            // An empty code is rejected here; the entered code is trimmed before it is sent.
            if (TextUtils.isEmpty(codeInput.getText())) {
                ToastUtils.toastShow(getContext(), "请输入验证码");
            } else {
                viewModel.submitVerifyCode(phone, codeInput.getText().toString().trim());
            }
        }
    }

    @Override
    public void onSendCodeSuccess(BaseDataV2 data) {
        sendButton.startCountDown();
        ToastUtils.toastShow(getContext(), "验证码已发送");
    }

    @Override
    public void onVerifyCodeSuccess(BaseDataV2 data) {
        // The session id from the verified response travels in the event; this page itself does
        // not change.
        EventBus.getDefault().post(new LoginEvent(data.getSessionId(), 18));
    }

    @Override
    public void onError(int code, String msg) {
        // Send and check failures share this toast, which puts the numeric code before the
        // message; for example, code 3 with msg "x" shows "错误码：3  x".
        ToastUtils.toastShow(getContext(), "错误码：" + code + "  " + msg);
    }
}
