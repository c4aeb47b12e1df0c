/*
 * Builds an SMS-code login panel. The code button posts the typed phone number and keeps the
 * server's reply in verifyResult. The login button then posts that reply's session id together
 * with the typed code. On success the login goes to LoginController, and a new registration is
 * also reported. Request errors appear as toasts.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.CommentHttpResult;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;

/**
 * @description: 短信登录渠道界面
 */
public class PhoneLoginView2 extends FrameLayout implements View.OnClickListener {

    public final View rootView;
    public Activity activity;
    public EditText phoneInput, codeInput;
    public CountDownTimerButton codeButton;
    public Button loginButton;
    /**
     * Holds the reply from the most recent successful code request. It stays null until one
     * succeeds, and submitLogin refuses to proceed while it is null.
     */
    public CommentHttpResult verifyResult;

    /**
     * This constructor inflates with a null parent, so the layout is not attached to this view. It
     * also leaves activity unset and does not call bindViews, so the inputs and buttons stay null
     * and no clicks are wired.
     */
    public PhoneLoginView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = FrameLayout.inflate(context,
                TwUtils.addRInfo("layout", "eltator_login_phonenum_qudao"), null);
    }

    public PhoneLoginView2(Context context) {
        super(context);
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        this.activity = (Activity) context;
        rootView = FrameLayout.inflate(context,
                TwUtils.addRInfo("layout", "eltator_login_phonenum_qudao"), this);
        bindViews();
    }

    private void bindViews() {
        phoneInput = rootView.findViewById(TwUtils.addRInfo("id", "eltator_phonenum_input"));
        codeInput = rootView.findViewById(TwUtils.addRInfo("id", "eltator_verificationcode_input"));
        codeButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_getverificationcode"));
        loginButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_phonenum"));

        codeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares identities against the two bound buttons; a click from any other view
        // does nothing.
        if (v == codeButton) {
            getVerificationCode();
        } else if (v == loginButton) {
            submitLogin();
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        // 显示加载弹窗
        LoadingDialogUtils.showLoading(activity, "验证码发送中", true);
        // The phone text is sent exactly as typed, with no local check; an empty field is still
        // posted.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", phoneInput.getText().toString())
                .build()
                .execute(new CallBackAdapter<CommentHttpResult>(CommentHttpResult.class) {
                    @Override
                    public void onNext(CommentHttpResult t) {
                        // 开始计时
                        codeButton.startCountDown();
                        // Replaces any earlier reply, so a later login always uses the session id
                        // from the newest code request.
                        verifyResult = t;
                        ToastUtils.toastShow(activity, "发送验证码成功");
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        ToastUtils.toastShow(activity, msg);
                    }
                });
    }

    private void submitLogin() {
        if (verifyResult != null) {
            // 显示加载弹窗
            LoadingDialogUtils.showLoading(activity, "登陆中...", true);
            // Sending the stored session id ties the typed code to the request that produced it.
            TwHttpUtils.getInstance().postBASE_URL()
                    .addDo("check_login_phone_code")
                    .addParams("phpsessid", verifyResult.getSessionid())
                    .addParams("code", codeInput.getText().toString())
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        public void onNext(LoginReturn data) {
                            // Login completion uses the global TwBaseInfo.gContext cast to
                            // Activity, not this panel's activity field, so that context must be
                            // an Activity.
                            LoginController.getInstance().onLoginComplete((Activity) TwBaseInfo.gContext, data.getUname(), data.getPwd(),
                                    true, TwBaseInfo.gChannelId, data.getCancel_reset_login(), data.getCancel_reset_msg(), true);
                            // 新注册用户上报注册
                            if (data.getReg() == 1) {
                                // A reg value of 1 marks an account created by this login, and
                                // only that case sends a registration report.
                                LogReportUtils.getDefault().onRegisterReport(data.getUname(), data.getUid());
                            }
                        }

                        @Override
                        public void onError(int errCode, String msg) {
                            ToastUtils.toastShow(activity, msg);
                        }
                    });
        } else {
            ToastUtils.toastShow(activity, "请先获取验证码");
        }
    }
}
