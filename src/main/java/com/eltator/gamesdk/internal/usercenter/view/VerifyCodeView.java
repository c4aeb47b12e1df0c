/*
 * Shows the session's phone masked, sends an SMS code of the set type for the session user through
 * BusinessRepository, and checks the typed code the same way. A successful send starts the
 * 60-second countdown on the get-code view; a successful check cancels it and calls
 * onVerifySuccess. Failures from either request are shown as an error toast. startCountdown and
 * showError are package helpers that BindPhoneView reuses.
 */
package com.eltator.gamesdk.internal.usercenter.view;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Proves the player holds the bound phone: an SMS code is sent to it (shown masked) and checked.
 * setType names the SMS kind.
 */
public class VerifyCodeView extends LinearLayout implements View.OnClickListener {

    public interface OnVerifyCodeListener {
        void onVerifySuccess();
    }

    private TextView phoneText;
    private EditText codeEdit;
    private TextView getCodeText;
    private Button nextButton;

    /**
     * The SMS kind for code requests, unless setType changes it.
     */
    private String type = "3";
    private OnVerifyCodeListener listener;
    private CountDownTimer countDownTimer;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(TwUtils.addRInfo(context, "layout", "eltator_view_verify_code"), this, true);
        phoneText = findViewById(TwUtils.addRInfo(context, "id", "eltator_tv_verify_phone"));
        codeEdit = findViewById(TwUtils.addRInfo(context, "id", "eltator_et_verify_code"));
        getCodeText = findViewById(TwUtils.addRInfo(context, "id", "eltator_tv_verify_get_code"));
        nextButton = findViewById(TwUtils.addRInfo(context, "id", "eltator_btn_verify_next"));
        // Read once at construction, so a later change to the session phone is not shown.
        phoneText.setText(TwUtils.hideNumberForPhone(TwBaseInfo.gSessionObj.getPhone()));
        getCodeText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOnVerifyCodeListener(OnVerifyCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeText) {
            // No phone is passed here, unlike BindPhoneView, which sends the number the player
            // typed.
            BusinessRepository.provide().sendVerifyCode(TwBaseInfo.gSessionObj.getUname(), type, null, new Contract.GetDataCommonCallBack() {
                @Override
                public void onSuccess(BaseDataV2 baseData) {
                    ToastUtils.toastShow(getContext(), "验证码已发送");
                    // Another send is blocked until this timer finishes, since startCountdown
                    // makes the view unclickable.
                    countDownTimer = startCountdown(getCodeText);
                }

                @Override
                public void onDataNotAvailable(int code, String message) {
                    showError(getContext(), code, message);
                }
            });
        } else if (v == nextButton) {
            String code = codeEdit.getText().toString().trim();
            // Only emptiness is checked before the request.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShow(getContext(), "请输入验证码");
                return;
            }
            // Checked for the session user with no phone argument, matching the send above.
            BusinessRepository.provide().checkVerifyCode(TwBaseInfo.gSessionObj.getUname(), code, null, new Contract.GetDataCommonCallBack() {
                @Override
                public void onSuccess(BaseDataV2 baseData) {
                    // The countdown is stopped before the listener runs, because
                    // ReplaceBindPhoneFragment replaces this view on success.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (listener != null) {
                        listener.onVerifySuccess();
                    }
                }

                @Override
                public void onDataNotAvailable(int code, String message) {
                    showError(getContext(), code, message);
                }
            });
        }
    }

    /**
     * The get-code view waits 60 s (greyed, counting down) before it may send again; returns the
     * running timer. BindPhoneView's get-code view does the same.
     */
    static CountDownTimer startCountdown(final TextView getCodeText) {
        getCodeText.setClickable(false);
        getCodeText.setTextColor(Color.parseColor("#999999"));
        // Counts 60000 ms in 1000 ms ticks. The label truncates, so 45500 ms left shows 45 s.
        return new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeText.setText(millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                // onFinish restores the label, the click and the active colour, so the view can
                // send again.
                getCodeText.setText("获取验证码");
                getCodeText.setClickable(true);
                getCodeText.setTextColor(Color.parseColor("#FFA201"));
            }
        }.start();
    }

    static void showError(Context context, int code, String msg) {
        // For example, code 1002 with message busy gives 错误码：1002 busy.
        ToastUtils.toastShow(context, "错误码：" + code + " " + msg);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks after detachment so they no longer touch this view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
