/*
 * Builds the registration form, with account and password fields, a show-password toggle, a
 * refresh button and an agreement checkbox, and sends registration through an AccountPresenter. A
 * click on the register button checks that both fields are non-empty, passes submitRegister to
 * runAfterAgreement, and may ask for verification before the presenter call. The presenter calls
 * back fillAccount, onRegisterSuccess, onRegisterError or onToastError. Every path that shows the
 * loading dialog ends in one of the three callbacks that dismiss it. On success, login flags and
 * the session id are saved, the registration is reported, and an immediate login starts with the
 * typed password.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.RegisterBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;

public class RegisterView extends BaseLoginView implements View.OnClickListener {
    public Button registerButton;
    public EditText accountInput; // 用户名输入框
    public View rootView;
    public RelativeLayout agreementLayout;
    public CheckBox hidePwdCheckBox; // 显示隐藏密码框
    public CustomEditText passwordInput; // 密码输入框
    public CheckBox agreementCheckBox;
    public ImageView refreshView;
    /**
     * Created in initViews with this view as its callback target; every registration and refresh
     * request goes through it.
     */
    public AccountPresenter presenter;
    public TextView agreementText; // 用户协议

    public RegisterView(@NonNull Activity context) {
        super(context);
        initViews(context);
    }

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            // Both fields must be non-empty before anything is sent; an empty field only shows a
            // toast and returns.
            if (TextUtils.isEmpty(accountInput.getText()) || TextUtils.isEmpty(passwordInput.getText())) {
                ToastUtils.toastShow(getContext(), "账号或密码为空");
                return;
            }
            // submitRegister is handed over together with the agreement checkbox, so whether the
            // request goes out is decided there.
            runAfterAgreement(agreementCheckBox, this::submitRegister);
        } else if (refreshView == v) {
            presenter.refresh();
        }else if(v==agreementLayout){
            // Tapping anywhere on the agreement row flips the checkbox, so the row acts as a
            // larger touch target.
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
        }
    }

    /**
     * 初始化View
     *
     * @param context
     */
    private void initViews(Context context) {
        // Passing this as the root attaches the inflated layout directly to the view, and every
        // later lookup searches that layout.
        rootView = inflate(context, TwUtils.addRInfo(context.getApplicationContext(), "layout", "eltator_view_register"), this);
        hidePwdCheckBox = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_cb_pwd_hide_show"));
        passwordInput = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_password"));
        accountInput = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_ev"));
        registerButton = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_btn"));
        registerButton.setOnClickListener(this);
        refreshView = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_refresh"));
        refreshView.setOnClickListener(this);
        presenter = new AccountPresenter(this);
        // A refresh is requested right after the presenter exists, before the agreement views are
        // bound.
        presenter.refresh();
        agreementLayout=rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_rl_accept_agreement"));
        agreementLayout.setOnClickListener(this);
        agreementCheckBox=rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_cb_accept_agreement"));
        agreementText=rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_tv_agreement_text"));
        AgreementTextHelper.bind(getContext(), agreementText);

        bindPasswordToggle();
    }

    private void submitRegister() {
        // When verification is required, the request is sent only from the dialog's onConfirm;
        // onCancel does nothing, so no loading dialog is shown and nothing is sent.
        if (TwConnectSDK.getInstance().isNeedVerification()) {
            VerificationDialog verificationDialog = new VerificationDialog((Activity) getContext(), new VerificationDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    LoadingDialogUtils.show((Activity) getContext(), "请求中...", false);
                    presenter.registerAccount(accountInput.getText().toString(), passwordInput.getText().toString());
                }

                @Override
                public void onCancel() {

                }
            });
            verificationDialog.show();
        } else {
            LoadingDialogUtils.show((Activity) getContext(), "请求中...", false);
            presenter.registerAccount(accountInput.getText().toString(), passwordInput.getText().toString());
        }
    }

    public void fillAccount(FastRegisterBean bean) {
        // A response with no data leaves both fields as they were.
        if (bean.getData() != null) {
            accountInput.setText(bean.getData().getUname());
            passwordInput.setText(bean.getData().getPwd());
        }
    }

    public void onRegisterSuccess(RegisterBean bean) {
        LoadingDialogUtils.dismiss();
        // Auto-login and saved-password flags, plus the session id, are written before the login
        // so later launches can use them.
        SPUtils.put(getContext(), "isautologin", true);
        SPUtils.put(getContext(), "savepsd", true);
        SPUtils.put(getContext(), "sessionid", bean.getSessionId());
        LogReportUtils.getDefault().onRegisterReport(bean.getData().getUname(), bean.getData().getUid());
        EventBus.getDefault().post(new LoginEvent("", 1));
        // The username comes from the response but the password from the input field, so the login
        // uses what the user submitted.
        ControlCenter.getInstance().login(getContext(), bean.getData().getUname(), passwordInput.getText().toString(), true, "1");
    }

    @Override
    public void onToastError(int errCode, String errorMsg) {
        LoadingDialogUtils.dismiss();
        ToastUtils.toastShow(getContext(), errorMsg);
    }

    /**
     * 显示密码事件绑定
     */
    private void bindPasswordToggle() {
        hidePwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is placed back at
                // the end of the text.
                passwordInput.setSelection(passwordInput.length());
            }
        });
    }

    @Override
    public void onRegisterError(int errCode, String errMsg) {
        LoadingDialogUtils.dismiss();
        Activity activity = getActivityReference();
        // With no live activity there is nowhere to show the dialog, so only the loading dialog is
        // closed.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The message combines a fixed text with the numeric error code and the server message on
        // separate lines.
        String message = "亲爱的玩家，您好！注册异常，如有需要请联系客服\n错误码：" + errCode + "\n" + errMsg;
        // 显示仅有确认按钮的弹窗
        final TwCommomDialog dialog = new TwCommomDialog();
        dialog.setContent(message)
                .setDiaCancelable(true)
                .setShowOneBtn(true)
                .setLiftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismiss is wrapped in a try so a failure while closing the dialog cannot
                        // crash the click handler.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The activity is fetched again here, and the guard above already ruled out a null or
        // finishing one.
        dialog.show(getActivityReference().getFragmentManager(), "onAuthResult");
    }
}
