/*
 * Shows a quick-registration form that the server fills in as soon as it is built. Both
 * constructors inflate the layout, wire the widgets in initViews and then call fastRegister, whose
 * response writes a generated account name and password into the two fields. The refresh image
 * repeats that request. The register button, gated on the agreement checkbox, sends the field
 * values through submitRegister; on success it stores login flags and the session id, logs in
 * again with the same credentials and reports the registration.
 */
package com.eltator.gamesdk.eltator1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.internal.eltator.TwControlCenter;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.RegisterBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.proguard.LoginSwitchListener;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.LoadingDialogUtils;

public class QuickRegisterView extends FrameLayout {

    /**
     * Every findViewById in initViews searches this view, so it must be assigned before initViews
     * runs.
     */
    private final View rootView;
    private final Activity activity;
    private LoginSwitchListener callback;
    private EditText accountInput, passwordInput;
    private Button registerButton;
    private CheckBox showPasswordCheck;
    private ImageView refreshImage;
    private TextView agreementText;
    private CheckBox agreementCheck;

    /**
     * Layout-inflation constructor; callback stays null on this path.
     */
    public QuickRegisterView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        rootView = inflate(activity, TwUtils.addRInfo("layout", "eltator_register_quick_tencent"), null);
        this.activity = activity;
        initViews();
        // Must follow initViews, because the response handler writes into accountInput and
        // passwordInput, which are null until then.
        fastRegister();
    }

    public QuickRegisterView(Activity activity, LoginSwitchListener callback) {
        super(activity);
        this.callback = callback;
        this.activity = activity;
        rootView = inflate(activity, TwUtils.addRInfo("layout", "eltator_register_quick_tencent"), this);
        initViews();
        fastRegister();
    }

    /**
     * Requests a server-generated account with the fastreg action and shows a cancelable loading
     * dialog until the reply arrives. The dialog is dismissed on both the success path and the
     * error path.
     */
    private void fastRegister() {
        LoadingDialogUtils.show(activity, "账号获取中", true);
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("fastreg")
                .addParams("appid", TwBaseInfo.gAppId)
                .addParams("adid", "")
                .addParams("server_id", "1")
                .addParams("reg_type", "1")
                .build()
                .execute(new BaseCallback(RegisterBean.class) {
                    protected void onSuccess(RegisterBean response) {
                        // The generated account fills the form (as ui RegisterView.fillAccount does).
                        LoadingDialogUtils.dismiss();
                        // A reply with a nonzero error code or without data is dropped with no
                        // message, so the fields keep what they held before, for example the
                        // previous account after a refresh.
                        if (response.getErrorCode() == 0 && response.getData() != null) {
                            accountInput.setText(response.getData().getUname());
                            passwordInput.setText(response.getData().getPwd());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, String info, String httpCode) {
                        LoadingDialogUtils.dismiss();
                        ToastUtils.toastShow(activity,msg);
                    }

                    // Responses delivered here are cast to RegisterBean, the class given to the
                    // BaseCallback constructor, and then handled by onSuccess.
                    @Override
                    protected void onNext(BaseDataV2 response) {
                        onSuccess((RegisterBean) response);
                    }
                });
    }

    private void initViews() {
        accountInput = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
        passwordInput = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));
        registerButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_reg"));
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is only attempted once the agreement box is ticked; otherwise a
                // toast is shown and nothing is sent.
                if (agreementCheck.isChecked()) {
                    submitRegister();
                } else {
                    ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                }
            }
        });
        refreshImage = rootView.findViewById(TwUtils.addRInfo("id", "iv_login_refurbish"));
        refreshImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this request succeeds, both fields are replaced with a newly generated
                // account.
                fastRegister();
            }
        });
        agreementText = rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_accept_agreement"));
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // setFlags replaces all paint flags, anti-aliasing included, so anti-aliasing has to be
        // switched back on after the underline is set.
        agreementText.getPaint().setAntiAlias(true);
        agreementText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in TwCommonWebActivity, passing BaseService.XIEYIHTML
                // as the url extra.
                getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class).putExtra("url", BaseService.XIEYIHTML));
            }
        });
        agreementCheck = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_accept_agreement"));
        showPasswordCheck = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_account_login_hide_show"));
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, and unchecked masks it again.
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method moves the caret, so it is put back after the
                // last character.
                passwordInput.setSelection(passwordInput.length());
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Validates both fields, then posts the reg action with their trimmed text and a progress
     * dialog tied to the activity. The account is checked before the password, so only the first
     * missing value is reported.
     */
    protected void submitRegister() {
        if (TextUtils.isEmpty(accountInput.getText())) {
            ToastUtils.toastShow(activity, "未获取账号");
            return;
        }

        if (TextUtils.isEmpty(passwordInput.getText())) {
            ToastUtils.toastShow(activity, "未获取密码");
            return;
        }
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("reg")
                .addParams("uname", accountInput.getText().toString().trim())
                .addParams("pwd", passwordInput.getText().toString().trim())
                .addParams("cplaceid", "")
                .addParams("adid", "")
                .addParams("server_id", "1")
                .addParams("reg_type", "1")
                .isShowprogressDia(true, activity)
                .build()
                .execute(new BaseCallback(RegisterBean.class) {
                    protected void onSuccess(RegisterBean response) {
                        // Error code 0 means success. The auto-login flag, the save-password flag
                        // and the returned session id are stored before loginAgain runs, and the
                        // registration is then reported with the name and uid from the response
                        // data.
                        if (response.getErrorCode() == 0) {
                            SPUtils.put(activity, "isautologin", true);
                            SPUtils.put(activity, "savepsd", true);
                            SPUtils.put(activity, "sessionid", response.getSessionId());
                            TwControlCenter.getInstance().loginAgain(activity, accountInput.getText().toString(), passwordInput.getText().toString(), true, "1");
                            LogReportUtils.getDefault().onRegisterReport(response.getData().getUname(), response.getData().getUid());
                        } else {
                            // Server-side rejections show the server's message and are reported
                            // with its error code and message.
                            ToastUtils.toastShow(getContext(), response.getErrorMessage());
                            LogReportUtils.getDefault().onRegisterErrorReport(response.getErrorCode(),response.getErrorMessage());
                        }
                    }

                    // Request failures take the same route as rejections: a toast of the
                    // callback's message and an error report with its code.
                    @Override
                    protected void onError(int code, String msg, String info, String httpCode) {
                        ToastUtils.toastShow(getContext(),msg);
                        LogReportUtils.getDefault().onRegisterErrorReport(code,msg);
                    }

                    @Override
                    protected void onNext(BaseDataV2 response) {
                        // Same cast-and-forward as in fastRegister.
                        onSuccess((RegisterBean) response);
                    }
                });
    }
}
