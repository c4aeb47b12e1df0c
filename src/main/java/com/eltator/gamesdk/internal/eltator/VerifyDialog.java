/*
 * Handles a login that needs extra verification. A tips panel shows the server message with phone
 * and ID-card options, and choosing one swaps to a code-entry panel. The phone path asks
 * LoginViewModel to send an SMS code, stores the returned session ID and runs a 60-second resend
 * countdown. Once six characters are typed, the code goes out with the stored name and password
 * for phone or ID-card login. Results return through the VerifyPage callbacks, which close the
 * loading indicator, save login state on success and dismiss. setVerifyData must run before the
 * view is built.
 */
package com.eltator.gamesdk.internal.eltator;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lkx.library.CodeEditView;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.ui.LoginController;
import com.eltator.ui.LoginViewModel;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.internal.eltator.eltator.com.BaseLoginView;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.LoadingDialogUtils;

public class VerifyDialog extends AbsDialogFragmentViewController implements View.OnClickListener, LoginViewModel.VerifyPage {

    private RelativeLayout tipsLayout;
    private RelativeLayout verifyContentLayout;
    private ImageView closeView;
    private TextView contentText;
    private Button phoneVerifyButton;
    private Button idcardVerifyButton;
    private ImageView backView;
    private TextView titleText;
    private TextView tipsText;
    private TextView sendCodeText;
    private CodeEditView codeEdit;

    private String userName;
    private String password;
    private LoginInfoBean.Data.Dialog dialogInfo;
    private CountDownTimer countDownTimer;
    /**
     * Values for verifyType. While verifyType is still empty, before any option is chosen,
     * completed input does nothing.
     */
    public final String PHONE_VERIFY_TYPE = "verify_phone";
    public final String IDCARD_VERIFY_TYPE = "verify_idcard";
    private String verifyType = "";
    private String sessionId = "";
    /**
     * Label value for the next tick; it is reset to 60 on finish and on back.
     */
    private int countdownSeconds = 60;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_login_error_handle";
    }

    @Override
    public void initView(View viewRoot) {
        tipsLayout = viewRoot.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_rl_tips"));
        verifyContentLayout = viewRoot.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_rl_verify_content"));
        closeView = viewRoot.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_iv_close"));
        contentText = viewRoot.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_tv_content"));
        phoneVerifyButton = viewRoot.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_btn_phone_verify"));
        idcardVerifyButton = viewRoot.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_btn_idcard_verify"));
        backView = viewRoot.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_iv_back"));
        titleText = viewRoot.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_tv_title_verify"));
        tipsText = viewRoot.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_tv_tips"));
        sendCodeText = viewRoot.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_tv_send_code"));
        codeEdit = viewRoot.findViewById(TwUtils.addRInfo(getActivity().getApplicationContext(), "id", "eltator_et_verify_code"));
        closeView.setOnClickListener(this);
        backView.setOnClickListener(this);
        phoneVerifyButton.setOnClickListener(this);
        idcardVerifyButton.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);

        // Without dialog info, the message stays empty and the option buttons keep whatever
        // visibility the layout gives them.
        if (dialogInfo != null) {
            contentText.setText(dialogInfo.getMessage());
            if (dialogInfo.isBindIdCard()) {
                idcardVerifyButton.setVisibility(View.VISIBLE);
            }
            if (dialogInfo.isBindPhone()) {
                phoneVerifyButton.setVisibility(View.VISIBLE);
            }
        }
        // The duration is fixed here from the initial 60, giving 60,000 ms. Each tick shows the
        // field and then lowers it, so labels read 60s, 59s and so on. onFinish re-enables sending
        // with the resend label. The timer is started only by onSendCodeSuccess.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeText.setText(countdownSeconds + "s");
                countdownSeconds--;
            }

            @Override
            public void onFinish() {
                countdownSeconds = 60;
                sendCodeText.setClickable(true);
                sendCodeText.setText("重发");
                sendCodeText.setTextColor(Color.parseColor("#efd200"));
            }
        };

        codeEdit.setOnInputEndCallBack(new CodeEditView.inputEndListener() {
            @Override
            public void input(String content) {

            }

            @Override
            public void afterTextChanged(String content) {
                // Runs on each text change once at least six characters are present. The phone
                // path needs the sessionId saved by onSendCodeSuccess, while the ID-card path
                // sends the typed digits directly.
                if (content.length() >= 6) {
                    if (verifyType.equals(PHONE_VERIFY_TYPE)) {
                        ((LoginViewModel) viewModel).loginWithSessionCode(userName, password, codeEdit.getText(), sessionId);
                        LoadingDialogUtils.showLoading(getActivity());
                    } else if (verifyType.equals(IDCARD_VERIFY_TYPE)) {
                        ((LoginViewModel) viewModel).loginWithIdCard(userName, password, codeEdit.getText());
                        LoadingDialogUtils.showLoading(getActivity());
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            dismiss();
        } else if (v == backView) {
            // Back returns to the options panel, clears the typed code and cancels any running
            // countdown. The counter is reset so that a later start begins at 60s.
            tipsLayout.setVisibility(View.VISIBLE);
            verifyContentLayout.setVisibility(View.GONE);
            codeEdit.clearText();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countdownSeconds = 60;
            }
        } else if (v == phoneVerifyButton) {
            // Requesting a code disables the resend text until the countdown started by
            // onSendCodeSuccess ends or onSendCodeFailed re-enables it. The phone number shown in
            // the tip comes from dialogInfo.
            tipsLayout.setVisibility(View.GONE);
            verifyContentLayout.setVisibility(View.VISIBLE);
            titleText.setText("请填写手机短信验证码");
            tipsText.setText("号码已发送至" + dialogInfo.getPhone());
            sendCodeText.setVisibility(View.VISIBLE);
            verifyType = PHONE_VERIFY_TYPE;
            ((LoginViewModel) viewModel).sendVerifyCode(userName);
            sendCodeText.setClickable(false);
            LoadingDialogUtils.showLoading(getActivity());
        } else if (v == idcardVerifyButton) {
            // ID-card verification sends no code, so the resend text is hidden.
            tipsLayout.setVisibility(View.GONE);
            verifyContentLayout.setVisibility(View.VISIBLE);
            titleText.setText("实名验证");
            tipsText.setText("请输入身份证后6位进行验证");
            sendCodeText.setVisibility(View.GONE);
            verifyType = IDCARD_VERIFY_TYPE;
        } else if (v == sendCodeText) {
            ((LoginViewModel) viewModel).sendVerifyCode(userName);
            sendCodeText.setClickable(false);
            LoadingDialogUtils.showLoading(getActivity());
        }
    }


    /**
     * Passes this dialog as the VerifyPage that receives the view model's results; provide hands
     * it to the base class as viewModel.
     */
    protected LoginViewModel createViewModel() {
        return new LoginViewModel(this);
    }

    @Override
    protected AbsViewModel provide() {
        return createViewModel();
    }

    /**
     * Saves the credentials to external storage, stores the login on the global session, reports
     * the login and turns on auto-login and saved password. It then hands off to LoginController,
     * with true and "1" passed unchanged, and closes.
     */
    public void onVerifySuccess(LoginInfoBean loginInfoBean) {
        LoadingDialogUtils.dismissLoading();
        LoginInfoUtils.addLoginInfoToSDCard(getActivity(), loginInfoBean.getData().getUname(), loginInfoBean.getData().getPwd(), true);
        TwBaseInfo.gSessionObj
                .setInfoBean(getActivity(), loginInfoBean);
        BaseLoginView.reportLoginEvent(loginInfoBean);
        SPUtils.put(getActivity(), "isautologin", true);
        SPUtils.put(getActivity(), "savepsd", true);
        LoginController.getInstance().onLoginComplete(getActivity(),
                loginInfoBean.getData()
                        .getUname(),
                loginInfoBean.getData()
                        .getPwd(),
                true, "1", loginInfoBean.getData()
                        .getCancelResetLogin(),
                loginInfoBean.getData()
                        .getCancelResetMsg(),
                loginInfoBean.getData().isFcm());
        dismiss();

    }

    public void onVerifyFailed(int errorCode, String errorMsg) {
        LoadingDialogUtils.dismissLoading();
        ToastUtils.toastShow(getActivity(), "错误码：[" + errorCode +
                ", " + errorMsg + "]");
        // Every error except 30060034 closes the dialog; with that code it stays open and the
        // typed input is not cleared.
        if (errorCode != 30060034) {
            dismiss();
        }
    }

    public void onSendCodeSuccess(BaseDataV2 baseData) {
        LoadingDialogUtils.dismissLoading();
        ToastUtils.toastShow(getActivity(), baseData.getErrorMessage());
        // This session ID is later sent with the phone code in loginWithSessionCode.
        sessionId = baseData.getSessionId();
        if (countDownTimer != null) {
            countDownTimer.start();
            sendCodeText.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Restores the clickable resend label so another code can be requested.
     */
    public void onSendCodeFailed(int errorCode, String errorMsg) {
        LoadingDialogUtils.dismissLoading();
        sendCodeText.setClickable(true);
        sendCodeText.setText("重发");
        sendCodeText.setTextColor(Color.parseColor("#efd200"));
        ToastUtils.toastShow(getActivity(), "错误码：[" + errorCode +
                ", " + errorMsg + "]");
    }

    /**
     * Must be called before the dialog is shown, because initView and the phone option read these
     * values.
     */
    public void setVerifyData(String userName, String password, LoginInfoBean.Data.Dialog dialog) {
        this.userName = userName;
        this.password = password;
        this.dialogInfo = dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            int widthId = TwUtils.addRInfo(getActivity(), "dimen", "tw_dp_330");
            int width = (int) getActivity().getResources().getDimension(widthId);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
