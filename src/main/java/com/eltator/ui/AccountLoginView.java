/*
 * Shows the account-and-password login form inside this view, prefilled from the most recent entry
 * of the supplied login history. A tap on the login button checks both fields, then goes through
 * the agreement checkbox and an optional verification dialog. It then shows a loading dialog and
 * passes the trimmed values to LoginPresenter, which answers through onLoginSuccess or
 * showLoginErrorDialog. The drop-down arrow opens a history popup, and selecting or removing an
 * account there rewrites both fields through setAccountFields. The reset-password link does not
 * act locally; it posts a LoginEvent on the default EventBus.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.model.vo.Access;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import com.eltator.gamesdk.widget.percent.PercentRelativeLayout;
import de.greenrobot.event.EventBus;

import java.util.List;

public class AccountLoginView extends BaseLoginView implements View.OnClickListener, LoginPresenter.LoginPage {
    public View rootView;
    public CheckBox showPasswordCheck;
    public Button loginButton;
    public ImageView moreButton;
    public EditText accountInput;
    public CustomEditText passwordInput;
    /**
     * The same list instance is handed to the history popup; its size decides whether the popup
     * opens at all and whether a removal clears the form.
     */
    public List<LoginInfo> loginHistory;
    public PercentRelativeLayout inputLayout;
    public TextView resetPasswordText;

    /**
     * Holds the username and password of the last prefilled or selected account; removing an
     * account in the popup leaves it unchanged.
     */
    public Access access;
    public LoginHistoryPopup accountPopup;
    public LoginPresenter presenter;

    public CheckBox agreementCheck;
    public TextView agreementText;
    public RelativeLayout agreementLayout;

    /**
     * loginHistory must be assigned before initViews runs, because initViews reads it to prefill
     * the fields; a null or empty list leaves both fields blank and access null.
     */
    public AccountLoginView(Activity activity, List<LoginInfo> loginInfos) {
        super(activity);
        loginHistory = loginInfos;
        initViews(activity);
    }

    private void initViews(Context context) {
        // Inflating with this view as root attaches the layout to it, so rootView is this view and
        // every lookup below searches the inflated children; layout and ids come from
        // TwUtils.addRInfo by type and name.
        rootView = FrameLayout.inflate(context, TwUtils.addRInfo(context.getApplicationContext(), "layout", "eltator_view_login_account"), this);

        showPasswordCheck = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_login_cb_pwd_hide_show"));
        passwordInput = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_login_ev_pwd"));
        accountInput = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_login_ev"));
        loginButton = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_btn"));
        loginButton.setOnClickListener(this);
        inputLayout = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_login_ll_v1"));

        moreButton = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_login_more"));
        moreButton.setOnClickListener(this);
        resetPasswordText = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_login_tv_reset_pwd"));
        resetPasswordText.setOnClickListener(this);

        // The presenter receives this view as its LoginPage, so its results are delivered back to
        // this object.
        presenter = new LoginPresenter(this);

        agreementLayout = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_rl_accept_agreement"));
        agreementLayout.setOnClickListener(this);
        agreementCheck = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_cb_accept_agreement"));
        agreementText = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_tv_agreement_text"));
        AgreementTextHelper.bind(getContext(), agreementText);

        if (loginHistory != null && loginHistory.size() > 0) {
            // The entry chosen by LoginInfoUtils.getLastLoginInfo supplies, through getU and getP,
            // the values written into the account and password fields and into a new Access.
            LoginInfo lastLoginInfo = LoginInfoUtils.getLastLoginInfo(TWSDK.getInstance().getApplication(), loginHistory);
            setAccountFields(lastLoginInfo.getU(), lastLoginInfo.getP());
            access = new Access();
            access.setPassword(lastLoginInfo.getP());
            access.setUserName(lastLoginInfo.getU());
        }

        bindPasswordToggle();
    }

    private void bindPasswordToggle() {
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The checked state alone picks the transformation:
                // HideReturnsTransformationMethod shows the characters and
                // PasswordTransformationMethod masks them.
                if (b) {
                    // 设置 EditText 的显示方式为可见
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 设置 EditText 的显示方式为隐藏
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 保持光标在末尾
                passwordInput.setSelection(passwordInput.length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (loginButton == v) {
            // Both checks use the raw text, so a field holding only spaces passes here but reaches
            // the presenter as an empty string after the trim in doLogin.
            if (TextUtils.isEmpty(passwordInput.getText()) || TextUtils.isEmpty(accountInput.getText())) {
                ToastUtils.toastShow(getContext(), "请确认账号或密码不为空~");
                return;
            }
            // attemptLogin is handed to runAfterAgreement together with the agreement checkbox
            // instead of being called directly.
            runAfterAgreement(agreementCheck, this::attemptLogin);
        } else if (moreButton == v) {
            showAccountPopup();
        } else if (v == resetPasswordText) {
            if (TextUtils.isEmpty(accountInput.getText())) {
                ToastUtils.toastShow(getContext(), "账号为空~");
            } else {
                // The event carries the current untrimmed account text and the code 16; handling
                // is left to EventBus subscribers, and this view changes no state.
                LoginEvent event = new LoginEvent(accountInput.getText().toString(), 16);
                EventBus.getDefault().post(event);
            }
        } else if (v == agreementLayout) {
            // Tapping anywhere in the agreement row flips the checkbox, so the whole row works as
            // one toggle.
            agreementCheck.setChecked(!agreementCheck.isChecked());
        }
    }


    @Override
    public void onVisibilityAggregated(boolean isStart) {
        super.onVisibilityAggregated(isStart);
        // Only logs the aggregated visibility after the base behaviour; the form is not touched.
        TwLogUtils.i("onVisibilityAggregated:" + isStart);
    }

    private void attemptLogin() {
        // When verification is required, doLogin runs only from onConfirm; onCancel is empty, so
        // cancelling sends no login and shows no loading dialog.
        if (TwConnectSDK.getInstance().isNeedVerification()) {
            new VerificationDialog(getActivityReference(), new VerificationDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    doLogin();
                }

                @Override
                public void onCancel() {

                }
            }).show();
        } else {
            doLogin();
        }
    }

    private void doLogin() {
        // The loading dialog opens before the presenter call so it is up while the request runs;
        // showLoginErrorDialog is the method here that closes it.
        LoadingDialogUtils.show(getActivityReference(), "登陆中...", false);
        presenter.login(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
    }

    @Override
    public void onLoginSuccess(LoginInfoBean loginBean) {
        // The base handling runs first; the stored flags and the LoginController hand-off are both
        // skipped when getActivityReference returns null.
        super.onLoginSuccess(loginBean);

        if (getActivityReference() != null) {
            // 设置自动登录与密码存储
            SPUtils.put(getActivityReference(), "isautologin", true);
            // Both flags are written before onLoginComplete, so they are already stored when it
            // runs.
            SPUtils.put(getActivityReference(), "savepsd", true);
            LoginController.getInstance().onLoginComplete(getActivityReference(), loginBean.getData()
                    .getUname(), loginBean.getData().getPwd(), true, "1", loginBean.getData().getCancelResetLogin(), loginBean.getData().getCancelResetMsg(), loginBean.getData().isFcm());

        }
    }

    public void showLoginErrorDialog(LoginInfoBean.Data.Dialog dialog) {
        // Clears the loading dialog opened in doLogin before a LoginView is shown with the trimmed
        // account, the trimmed password and the dialog data from the login response.
        LoadingDialogUtils.dismiss();
        LoginView fragment = new LoginView();
        fragment.setVerifyInfo(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim(), dialog);
        fragment.show(getActivityReference(), "LoginErrorHandleDialog");
    }

    public void showAccountPopup() {
        // With no history nothing opens; the popup takes the input row's width and 2.5 times its
        // height, truncated to int, so a 41 px row gives a 102 px popup.
        if (loginHistory != null && loginHistory.size() > 0) {
            accountPopup = new LoginHistoryPopup(getContext(), loginHistory, new LoginHistoryPopup.AccountActionListener() {
                @Override
                public void onAccountRemoved(String username) {
                    // The size is read after the popup reports a removal: an empty list closes the
                    // popup and clears both fields.
                    if (loginHistory.size() == 0) {
                        accountPopup.dismiss();
                        setAccountFields("", "");
                    } else {
                        // The fields are refilled only when the removed account is the one shown,
                        // and then from the first remaining entry, not from getLastLoginInfo as in
                        // initViews.
                        if (username.equals(accountInput.getText().toString().trim())) {
                            LoginInfo lastLoginInfo = loginHistory.get(0);
                            setAccountFields(lastLoginInfo.getU(), lastLoginInfo.getP());
                        }
                    }
                }

                @Override
                public void onAccountSelected(String username, String pwd) {
                    TwLogUtils.i(username);
                    accountPopup.dismiss();
                    setAccountFields(username, pwd);
                    // Unlike removal, selection also replaces access with the chosen pair.
                    access = new Access(username, pwd);
                }
            }, accountInput.getText().toString(), inputLayout.getWidth(), (int) (inputLayout.getHeight() * 2.5));
            accountPopup.showAsDropDown(inputLayout);
        }
    }

    /**
     * 账号密码赋值
     */
    private synchronized void setAccountFields(String username, String pwd) {
        // Writes both fields and moves each cursor to the end of its text; empty strings clear the
        // form.
        accountInput.setText(username);
        passwordInput.setText(pwd);
        accountInput.setSelection(accountInput.getText().length());
        passwordInput.setSelection(passwordInput.getText().length());
    }
}
