/*
 * Collects a new password twice, checks it locally and submits it through PasswordViewModel, which
 * reports back through onResult. The page owns the view model and is its callback. The flow is
 * click, local checks, submit, then a toast and, on success, a login event.
 */
package com.eltator.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;

import de.greenrobot.event.EventBus;

/**
 * Password recovery, the last step (login event 18): the new password, twice, sent with the reset
 * session of the code step; then back to the account login. Also the view of PasswordViewModel.
 */
public class SmsCodePage extends FrameLayout implements View.OnClickListener, PasswordViewModel.PasswordCallback {
    public final String resetSession;
    public final PasswordViewModel viewModel;
    public EditText passwordInput;
    public EditText confirmInput;
    public Button submitButton;

    public SmsCodePage(Activity activity, String resetSession) {
        super(activity);
        this.resetSession = resetSession;
        this.viewModel = new PasswordViewModel(this);
        View root = inflate(activity, TwUtils.addRInfo(activity, "layout", "eltator_view_reset_password_new"), this);
        passwordInput = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_new_password"));
        confirmInput = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_new_password_again"));
        submitButton = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_new_password_submit"));
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed before the comparison, so leading or trailing spaces are neither
        // submitted nor counted as a mismatch.
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShow(getContext(), "请输入新密码");
        } else if (!password.equals(confirmInput.getText().toString().trim())) {
            ToastUtils.toastShow(getContext(), "两次输入的密码不一致");
        } else {
            // The first argument is passed empty; the reset session given at construction ties
            // this request to the earlier code step.
            viewModel.submitNewPassword("", password, resetSession);
        }
    }

    @Override
    public void onResult(BaseDataV2 data, String msg) {
        // Null data means failure and msg holds the text to show; any non-null data counts as
        // success.
        if (data == null) {
            ToastUtils.toastShow(getContext(), msg);
        } else {
            ToastUtils.toastShow(getContext(), "密码已重置，请重新登录");
            // Posted on the default EventBus, so whatever subscribes to LoginEvent makes the page
            // change; this view does not remove itself.
            EventBus.getDefault().post(new LoginEvent("account login", 12));
        }
    }
}
