/*
 * Handles a login that needs extra verification, using a tips page that offers phone or ID-card
 * checks and a verify page where the user enters a code. setVerifyInfo is expected before
 * initView, which reads dialogInfo to choose which buttons appear, and uname and pwd are forwarded
 * to every view-model call. Choosing a check switches pages and sets verifyType, which decides
 * which login request the code input triggers once it holds six characters. The view model answers
 * through the VerifyPage callbacks below, which close the loading indicator, show toasts, drive
 * the resend countdown, and on success save the login and pass it to LoginController.
 */
package com.eltator.ui;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CodeEditView;

/**
 * fragment界面
 */
public class LoginView extends AbsDialogFragmentViewController<LoginViewModel>
        implements View.OnClickListener, LoginViewModel.VerifyPage {
    public RelativeLayout tipsLayout;
    public RelativeLayout verifyLayout;
    public ImageView closeImage;
    public TextView contentText;
    public Button phoneVerifyButton;
    public Button idCardVerifyButton;

    public ImageView backImage;
    public TextView titleText;
    public TextView tipsText;
    public TextView sendCodeText;
    public String uname;
    public String pwd;
    public CodeEditView codeEditView;
    /**
     * Decides which verify buttons are shown and supplies the phone number shown on the code page.
     */
    public LoginInfoBean.Data.Dialog dialogInfo;
    public CountDownTimer countDownTimer;
    public final String verifyPhoneType = "verify_phone";
    public final String verifyIdCardType = "verify_idcard";
    /**
     * Empty until a verify button is chosen. While empty, finishing code input sends nothing.
     */
    public String verifyType = "";
    /**
     * Taken from the latest send-code response and sent with the phone code, so a resend replaces
     * it.
     */
    public String sessionId = "";
    /**
     * Shown on the resend label and decreased each tick. It is reset to 60 on finish and on back,
     * but the timer's length was fixed when the timer was created.
     */
    public int countdownSeconds = 60;

    @Override
    public void initView(View view) {
        tipsLayout = view.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_rl_tips"));
        verifyLayout = view.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_rl_verify_content"));
        closeImage = view.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_iv_close"));
        contentText = view.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_tv_content"));
        phoneVerifyButton = view.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_btn_phone_verify"));
        idCardVerifyButton = view.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_btn_idcard_verify"));
        backImage = view.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_iv_back"));
        titleText = view.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_tv_title_verify"));
        tipsText = view.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_tv_tips"));
        sendCodeText = view.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_tv_send_code"));
        codeEditView = view.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_et_verify_code"));
        closeImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        phoneVerifyButton.setOnClickListener(this);
        idCardVerifyButton.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        if (dialogInfo != null) {
            contentText.setText(dialogInfo.getMessage());
            // Buttons are only made visible here, never hidden, so any button not flagged keeps
            // its layout visibility.
            if (dialogInfo.isBindIdCard()) {
                idCardVerifyButton.setVisibility(View.VISIBLE);
            }
            if (dialogInfo.isBindPhone()) {
                phoneVerifyButton.setVisibility(View.VISIBLE);
            }
        }
        // A single 60-second timer ticking every second, restarted by start() after each
        // successful send. The first tick shows "60s" and then lowers the counter to 59.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000L, 1000L) {
            @Override
            public void onTick(long l) {
                sendCodeText.setText( countdownSeconds + "s");
                countdownSeconds--;
            }

            @Override
            public void onFinish() {
                // Restores the counter and re-enables resend, which was disabled when the request
                // went out.
                countdownSeconds = 60;
                sendCodeText.setClickable(true);
                sendCodeText.setText("重发");
                sendCodeText.setTextColor(Color.parseColor("#efd200" ));
            }
        };
        codeEditView.setOnInputEndCallBack(new CodeEditView.InputEndCallback() {
            @Override
            public void onInput(String text) {

            }

            @Override
            public void onInputEnd(String text) {
                // Submits once at least six characters are entered, choosing phone-code or ID-card
                // login by verifyType, and shows loading until a VerifyPage callback hides it.
                if (text.length() >= 6) {
                    if (verifyType.equals(verifyPhoneType)) {
                        viewModel.loginWithSessionCode(uname, pwd, codeEditView.getText(), sessionId);
                        LoadingDialogUtils.show(getActivity());
                    } else if (verifyType.equals(verifyIdCardType)) {
                        viewModel.loginWithIdCard(uname, pwd, codeEditView.getText());
                        LoadingDialogUtils.show(getActivity());
                    }
                }
            }
        });
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_login_error_handle";
    }

    @Override
    public void onClick(View v) {
        if (v == closeImage) {
            dismiss();
        } else if (v == backImage) {
            // Returns to the tips page, clears the code and stops the countdown, resetting the
            // counter so the next send starts from 60 again.
            tipsLayout.setVisibility(View.VISIBLE);
            verifyLayout.setVisibility(View.GONE);
            codeEditView.clear();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countdownSeconds = 60;
            }
        } else if (v == phoneVerifyButton) {
            tipsLayout.setVisibility(View.GONE);
            verifyLayout.setVisibility(View.VISIBLE);
            titleText.setText("请填写手机短信验证码");
            // Opening the phone page sends a code at once and disables resend until a send
            // callback re-enables it or the countdown ends.
            tipsText.setText("号码已发送至" + dialogInfo.getPhone());
            sendCodeText.setVisibility(View.VISIBLE);
            verifyType = verifyPhoneType;
            codeEditView.clear();
            // The phone page uses input mode 2 and the ID-card page uses mode 1.
            codeEditView.setInputMode(getActivity(), 2);
            viewModel.sendVerifyCode(uname);
            sendCodeText.setClickable(false);
            LoadingDialogUtils.show(getActivity());
        } else if (v == idCardVerifyButton) {
            tipsLayout.setVisibility(View.GONE);
            verifyLayout.setVisibility(View.VISIBLE);
            titleText.setText("实名验证");
            tipsText.setText("请输入身份证后6位进行验证");
            sendCodeText.setVisibility(View.GONE);
            verifyType = verifyIdCardType;
            codeEditView.clear();
            codeEditView.setInputMode(getActivity(), 1);
        } else if (v == sendCodeText) {
            // Clickable is turned off so a pending request cannot be sent twice.
            viewModel.sendVerifyCode(uname);
            sendCodeText.setClickable(false);
            LoadingDialogUtils.show(getActivity());
        }
    }

    @Override
    public LoginViewModel provide() {
        // The view model receives this view as its VerifyPage to report results back.
        return new LoginViewModel(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating the label after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if ((null != getDialog()) && (null != getDialog().getWindow())) {
            // Width comes from the tw_dp_330 dimension and height wraps the content, and outside
            // taps do not close the dialog.
            int resourceDimension = TwUtils.addRInfo(getActivity(), "dimen", "tw_dp_330");
            float dimension = getActivity().getResources().getDimension(resourceDimension);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setLayout((int) dimension, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setVerifyInfo(String uname, String pwd, LoginInfoBean.Data.Dialog dialog) {
        this.uname = uname;
        this.pwd = pwd;
        this.dialogInfo = dialog;
    }

    public void onVerifySuccess(LoginInfoBean result) {
        LoadingDialogUtils.dismiss();
        // The credentials are saved locally, the session is updated, the login is reported, and
        // auto-login and saved-password preferences are set before LoginController gets the result
        // and the dialog closes.
        LoginInfoUtils.addLoginInfoToSDCard(getActivity(), result.getData().getUname(), result.getData().getPwd(), true);
        TwBaseInfo.gSessionObj.setInfoBean(getActivity(), result);
        com.eltator.gamesdk.internal.eltator.eltator.com.BaseLoginView.reportLoginEvent(result);
        SPUtils.put(getActivity(), "isautologin", true);
        SPUtils.put(getActivity(), "savepsd", true);
        LoginController.getInstance().onLoginComplete(getActivity(), result.getData().getUname(), result.getData().getPwd(),
                true, "1", result.getData().getCancelResetLogin(), result.getData().getCancelResetMsg(),
                result.getData().isFcm());
        dismiss();
    }

    public void onVerifyFailed(int code, String msg) {
        LoadingDialogUtils.dismiss();
        ToastUtils.toastShow(getActivity(), "错误码：[" + code + ", " + msg + "]");
        // Code 30060034 keeps the dialog open so the user can retry. Every other failure code
        // closes it after the toast.
        if (code != 30060034) {
            dismiss();
        }
    }

    public void onSendCodeSuccess(BaseDataV2 data) {
        LoadingDialogUtils.dismiss();
        ToastUtils.toastShow(getActivity(), data.getErrorMessage());
        // The session id is kept for the following loginWithSessionCode, and the countdown starts
        // with the label greyed.
        sessionId = data.getSessionId();
        if (countDownTimer != null) {
            countDownTimer.start();
            sendCodeText.setTextColor(Color.parseColor("#999999" ));
        }
    }

    public void onSendCodeFailed(int code, String msg) {
        LoadingDialogUtils.dismiss();
        // Re-enables resend right away so the user can try again without waiting for a countdown.
        sendCodeText.setClickable(true);
        sendCodeText.setText("重发");
        sendCodeText.setTextColor(Color.parseColor("#efd200" ));
        ToastUtils.toastShow(getActivity(), "错误码：[" + code + ", " + msg + "]");
    }
}
