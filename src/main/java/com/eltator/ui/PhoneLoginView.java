/*
 * A phone-number login form. The user first requests an SMS code for the typed number, then
 * submits that code for checking against the session returned by the first request. A successful
 * code request stores its result in verifyResult and starts the button's countdown. submitLogin
 * will not send anything until verifyResult is set, and it passes a successful LoginReturn to
 * LoginController. When the SDK requires the agreement, login is blocked until the box is ticked.
 * When it requires extra verification, a VerificationDialog must be confirmed first.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.CommentHttpResult;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;

@Deprecated
public class PhoneLoginView extends FrameLayout implements View.OnClickListener {

    public EditText phoneInput, codeInput;
    public CountDownTimerButton getCodeButton;
    public Button loginButton;
    public CommentHttpResult verifyResult;
    public View agreementLayout;
    public CheckBox agreementCheck;
    public TextView agreementText;

    public final View rootView;
    public Activity activity;

    /**
     * This constructor inflates the layout detached (null parent) and calls neither initViews nor
     * sets activity, so no widget field is set on this path.
     */
    public PhoneLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = FrameLayout.inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum"), null);
    }

    public PhoneLoginView(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        // Passing this as root attaches the layout, and inflate then returns this view, so
        // rootView is the view itself.
        rootView = FrameLayout.inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum"), this);
        initViews();
    }

    private void initViews() {
        agreementLayout = rootView.findViewById(TwUtils.addRInfo("id", "ilAcceptAgreement"));
        phoneInput = rootView.findViewById(TwUtils.addRInfo("id", "eltator_phonenum_input"));
        codeInput = rootView.findViewById(TwUtils.addRInfo("id", "eltator_verificationcode_input"));
        getCodeButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_getverificationcode"));
        loginButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_phonenum"));
        // No null check here, so the layout must contain both button ids.
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // 显示用户协议
        if (TwConnectSDK.getInstance().isCheck() && agreementLayout != null) {
            agreementCheck = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_accept_agreement"));
            agreementText = rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_accept_agreement"));
            if (agreementText != null) {
                // setFlags replaces every paint flag, including anti-aliasing, which is why
                // anti-aliasing is switched back on on the next line.
                agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                agreementText.getPaint().setAntiAlias(true);
                agreementText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class).putExtra("url", BaseService.XIEYIHTML));
                    }
                });
            }
            agreementLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The two buttons are told apart by identity, since both share this listener.
        if (v == getCodeButton) {
            LogReportUtils.getDefault().onIntervalReport("80");
            getVerificationCode();
        } else if (v == loginButton) {
            // The box is there only when the init answer asks for the agreement (isCheck).
            if (agreementCheck != null && !agreementCheck.isChecked()) {
                ToastUtils.toastShow(activity, "请先阅读并同意用户及隐私协议");
                return;
            }
            // If the dialog is cancelled, nothing happens and the user can press login again.
            if (TwConnectSDK.getInstance().isNeedVerification()) {

                showVerificationDialog();
            } else {
                submitLogin();
            }
        }
    }

    private void showVerificationDialog() {
        new VerificationDialog(activity, new VerificationDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                submitLogin();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    private void getVerificationCode() {
        LoadingDialogUtils.showLoading(activity, "验证码发送中", true);
        // The number is sent as typed, with no format check here.
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", phoneInput.getText().toString())
                .build()
                .execute(new CallBackAdapter<CommentHttpResult>(CommentHttpResult.class) {
                    @Override
                    public void onNext(CommentHttpResult commentHttpResult) {
                        // The countdown starts only on success, so after a failed request the
                        // button can be pressed again at once.
                        getCodeButton.startCountDown();
                        // Each successful request overwrites verifyResult, so the login uses the
                        // session from the latest code sent.
                        verifyResult = commentHttpResult;
                        ToastUtils.toastShow(activity, "发送验证码成功");
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        ToastUtils.toastShow(activity, errMsg);
                    }
                });
    }

    private void submitLogin() {
        // verifyResult is null until a code request has succeeded, so this is what stops login
        // without a code.
        if (verifyResult != null) {
            LogReportUtils.getDefault().onIntervalReport("90");
            LoadingDialogUtils.showLoading(activity, "登陆中...", true);
            TwHttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("check_login_phone_code")
                    .addParams("phpsessid", verifyResult.getSessionid())
                    .addParams("code", codeInput.getText().toString())
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        public void onNext(LoginReturn loginReturn) {
                            LoginController.getInstance().onLoginComplete((Activity) TwBaseInfo.gContext, loginReturn.getUname(), loginReturn.getPwd(), true, "1", loginReturn.getCancel_reset_login(), loginReturn.getCancel_reset_msg(), true);
                            // A reg value of 1 also triggers a registration report with the
                            // returned name and uid.
                            if (loginReturn.getReg() == 1) {
                                LogReportUtils.getDefault().onRegisterReport(loginReturn.getUname(), loginReturn.getUid());
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            ToastUtils.toastShow(activity, errMsg);
                        }

                        @Override
                        public void onErrorData(int errCode, String errMsg, String url, String params) {
                            // The superclass handling runs first, then a login error report is
                            // sent with type 1 plus the request's url and params.
                            super.onErrorData(errCode, errMsg, url, params);
                            LogReportUtils.getDefault().onLoginErrorReport(1, errCode, errMsg, url, params);
                        }
                    });
        } else {
            ToastUtils.toastShow(activity, "请先获取验证码");
        }
    }
}
