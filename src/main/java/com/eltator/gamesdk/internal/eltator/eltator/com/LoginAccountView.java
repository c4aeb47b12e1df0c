/*
 * An account-and-password login screen that can prefill from saved accounts and sends the contents
 * of its two text fields to LoginPresenter. The history popup fills the fields, and the
 * reset-password link posts the typed account on the EventBus. Logging in first checks for empty
 * fields and a ticked agreement box. It may then pass through a VerificationDialog when
 * TwConnectSDK asks for verification. Login and the error dialog both read the text fields, so
 * edits typed after picking an account are what get sent.
 */
package com.eltator.gamesdk.internal.eltator.eltator.com;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.ui.LoginController;
import com.eltator.ui.VerificationDialog;
import com.eltator.ui.LoginView;
import com.eltator.ui.LoginPresenter;
import com.eltator.gamesdk.model.vo.Access;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.eltator2.AccountHistoryPopup;
import com.eltator.ui.AgreementTextHelper;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import com.eltator.ui.LoadingDialogUtils;
import com.eltator.gamesdk.widget.percent.PercentRelativeLayout;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * account login
 */

public class LoginAccountView extends BaseLoginView implements View.OnClickListener, LoginPresenter.LoginPage {
    private EditText accountEdit;
    private CustomEditText passwordEdit;
    private Button loginButton;
    private ImageView moreButton;

    private CheckBox pwdHideCheckBox;
    private PercentRelativeLayout accountLayout;

    private LoginPresenter presenter;
    private RelativeLayout agreementLayout;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private TextView resetPwdText;
    /**
     * Saved accounts passed in by the caller. They are used for the prefill and for the history
     * popup.
     */
    private List<LoginInfo> loginInfos;

    /**
     * Filled alongside the fields from the prefill or a popup pick. Login itself reads the text
     * fields.
     */
    private Access access;

    public LoginAccountView(Activity context,List<LoginInfo> loginInfos) {
        super(context);
        // Must be set before initView, which reads loginInfos for the prefill.
        this.loginInfos = loginInfos;
        initView(context);
    }


    private View rootView;

    /**
     * Views are looked up by resource name through TwUtils.addRInfo with the application context.
     * Each clickable view is then routed to onClick.
     */
    private void initView(Context context) {
        rootView = inflate(context, TwUtils.addRInfo(context.getApplicationContext(),"layout","eltator_view_login_account"), this);

        pwdHideCheckBox = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_account_login_cb_pwd_hide_show"));
        passwordEdit = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_account_login_ev_pwd"));
        accountEdit = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_account_login_ev"));
        loginButton = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_phone_login_btn"));
        loginButton.setOnClickListener(this);
        accountLayout = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_account_login_ll_v1"));
        moreButton = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_account_login_more"));
        moreButton.setOnClickListener(this);
        resetPwdText = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_account_login_tv_reset_pwd"));
        resetPwdText.setOnClickListener(this);

        presenter = new LoginPresenter(this);

        agreementLayout = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_rl_accept_agreement"));
        agreementLayout.setOnClickListener(this);

        agreementCheckBox = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_cb_accept_agreement"));
        agreementText = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_tv_agreement_text"));
        AgreementTextHelper.bind(getContext(), agreementText);

        // Prefills only for a non-empty list. The last entry is looked up with the application
        // from TWSDK rather than this context.
        if (loginInfos !=null && loginInfos.size()>0) {
            LoginInfo lastLoginInfo = LoginInfoUtils.getLastLoginInfo(TWSDK.getInstance().getApplication(), loginInfos);
            fillAccount(lastLoginInfo.getU(),lastLoginInfo.getP());

            access = new Access();
            access.setPassword(lastLoginInfo.getP());
            access.setUserName(lastLoginInfo.getU());
        }

        // Runs last, once pwdHideCheckBox and passwordEdit have both been found.
        setupPasswordToggle();
    }

    /**
     * Sets both fields and moves each cursor to the end. For example, a 6-character name leaves
     * the account cursor at 6. Passing empty strings clears both fields. The method is
     * synchronized on this view.
     */
    private synchronized void fillAccount(String userName, String password) {
        accountEdit.setText(userName);
        passwordEdit.setText(password);

        accountEdit.setSelection(accountEdit.getText().length());
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    private void setupPasswordToggle() {
        pwdHideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, and unchecked masks it again.
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //光标所在位置，一定要放在setTransformationMethod方法后面
                passwordEdit.setSelection(passwordEdit.length());
            }
        });
    }

    private void verifyAndLogin(){
        // When verification is needed, login proceeds only from onConfirm. onCancel does nothing.
        if (TwConnectSDK.getInstance().isNeedVerification()){
            //需要实名验证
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

    private void doLogin(){
        // The loading dialog is not cancellable by the user. showLoginErrorDialog dismisses it on
        // an error dialog.
        LoadingDialogUtils.show(getActivityReference(), "登陆中...", false);
        // Both values are trimmed, so " bob " is sent as "bob".
        presenter.login(accountEdit.getText().toString().trim(),passwordEdit.getText().toString().trim());
    }

    AccountHistoryPopup historyPopup;

    protected void showHistoryPopup() {
        // With a null or empty list the popup does not open.
        if (loginInfos !=null && loginInfos.size()>0) {
            historyPopup = new AccountHistoryPopup(getContext(), loginInfos, new AccountHistoryPopup.AccountSelectListener() {
                @Override
                public void onAccountDeleted(String resultAccount) {
                    // 选中的account如果删完了，那么那就要关闭弹窗

                    if (loginInfos.size() == 0) {
                        // Once the last saved account is deleted, the popup closes and both fields
                        // are emptied.
                        historyPopup.dismiss();
                        fillAccount("", "");
                    } else if (resultAccount.equals(accountEdit.getText().toString().trim())) {
                        //如果选中的是这个账号，那么选中第一条
                        LoginInfo loginInfo = loginInfos.get(0);
                        // Deleting the account currently typed switches to the first remaining
                        // entry. The comparison trims the field, so surrounding spaces still
                        // match.
                        fillAccount(loginInfo.getU(), loginInfo.getP());
                    }
                }

                @Override
                public void onAccountSelected(String userName, String password) {
                    TwLogUtils.i(userName);
                    historyPopup.dismiss();
                    fillAccount(userName, password);
                    // Keeps access in step with the picked entry.
                    access = new Access(userName,password);
                }
            }, accountEdit.getText().toString(), accountLayout.getWidth(), (int) (accountLayout.getHeight()* 2.5));

            historyPopup.showAsDropDown(accountLayout);
        }
    }

    public void showLoginErrorDialog(LoginInfoBean.Data.Dialog dialogData) {
        LoadingDialogUtils.dismiss();
        LoginView dialog = new LoginView();
        // Sends the same trimmed field values that doLogin passed to the presenter.
        dialog.setVerifyInfo(accountEdit.getText().toString().trim(), passwordEdit.getText().toString().trim(), dialogData);
        dialog.show(getActivityReference(), "LoginErrorHandleDialog");
    }

    @Override
    public void onLoginSuccess(LoginInfoBean data) {
        // After base handling, turns on the auto-login and save-password flags and passes the
        // server's name and password to LoginController. All of this is skipped once the activity
        // reference is gone.
        super.onLoginSuccess(data);
        // 记录登录信息
        if (getActivityReference() != null) {
            SPUtils.put(getActivityReference(), "isautologin",true);
            SPUtils.put(getActivityReference(), "savepsd",true);
            LoginController.getInstance().onLoginComplete(getActivityReference(), data.getData().getUname(),
                    data.getData().getPwd(), true, "1",data.getData().getCancelResetLogin(),data.getData().getCancelResetMsg(),data.getData().isFcm());

        }
    }

    @Override
    public void onClick(View v) {
        if (loginButton == v){
            //登陆
            if (TextUtils.isEmpty(passwordEdit.getText()) || TextUtils.isEmpty(accountEdit.getText())) {
                ToastUtils.toastShow(getContext(), "请确认账号或密码不为空~");
                return;
            }
            if (!agreementCheckBox.isChecked()) {
                ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                return;
            }
            verifyAndLogin();
        } else if (moreButton == v){
            //账号列表
            showHistoryPopup();
        } else if(v ==resetPwdText){
            //重置密码
            if (TextUtils.isEmpty(accountEdit.getText())) {
                ToastUtils.toastShow(getContext(), "账号为空~");
                return;
            }
            // Posts the untrimmed account text as the event message, with code 16.
            LoginEvent event = new LoginEvent(accountEdit.getText().toString(), 16);
            EventBus.getDefault().post(event);
        }else if (v== agreementLayout){
            // Tapping the agreement row flips the checkbox.
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Only logs the aggregated visibility after the base handling.
        TwLogUtils.i("onVisibilityAggregated:" + isVisible);
    }
}
