/*
 * Shows one saved account and logs in with it. Every selection goes through setAccount, which
 * rebuilds access and toggles the last-login tip. That covers the saved list when the view is
 * built with one and later choices from LoginHistoryPopup. The login button passes through
 * runAfterAgreement and then tryFastLogin, which may ask for confirmation in a VerificationDialog
 * before login shows a loading dialog and hands access to AccountLoginPresenter. Results are
 * handled in onLoginSuccess, which stores auto-login flags and forwards to LoginController, and in
 * showLoginError, which opens a LoginView. Phone login and an emptied account list are only
 * signalled by posting LoginEvents.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.model.vo.Access;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.percent.PercentRelativeLayout;
import de.greenrobot.event.EventBus;

import java.util.List;

public class FastLoginView extends BaseLoginView implements View.OnClickListener, AccountLoginPresenter.LoginPage {
    public LoginHistoryPopup accountDropDown;
    public TextView selectedAccountView;
    public ImageView moreImage;
    public Button fastLoginButton;
    public TextView moreChooseView;
    public Activity activity;
    public PercentRelativeLayout loginLayout;
    public List<LoginInfo> loginInfos;
    public View rootView;
    public Access access;
    public AccountLoginPresenter presenter;
    public CheckBox acceptCheckBox;
    public RelativeLayout acceptLayout;
    public TextView agreementText;
    public TextView lastLoginTip;
    public String lastUserName;

    /**
     * Every constructor ends in initViews, and only the list constructor sets loginInfos first.
     * The others therefore start with no selected account, and access stays null.
     */
    public FastLoginView(@NonNull Activity activity) {
        super(activity);
        initViews(activity);
    }

    public FastLoginView(@NonNull Activity activity, @Nullable AttributeSet attrs) {
        super(activity, attrs);
        initViews(activity);
    }

    public FastLoginView(@NonNull Activity activity, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        initViews(activity);
    }

    public FastLoginView(@NonNull Activity activity, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity, attrs, defStyleAttr, defStyleRes);
        initViews(activity);
    }

    public FastLoginView(Activity activity, List<LoginInfo> loginInfos) {
        super(activity);
        // loginInfos is assigned before initViews because initViews reads it to preselect the last
        // used account.
        this.loginInfos = loginInfos;
        initViews(activity);
    }

    @Override
    public void onLoginSuccess(LoginInfoBean loginInfoBean) {
        super.onLoginSuccess(loginInfoBean);
        if (getActivityReference() != null) {
            // Both flags are stored as true only after the base handling. The result then goes to
            // LoginController with the name and password from the server response.
            SPUtils.put(getActivityReference(), "isautologin", true);
            SPUtils.put(getActivityReference(), "savepsd", true);
            LoginController.getInstance().onLoginComplete(getActivityReference(), loginInfoBean.getData().getUname(), loginInfoBean.getData().getPwd(), true, "1", loginInfoBean.getData().getCancelResetLogin(), loginInfoBean.getData().getCancelResetMsg(), loginInfoBean.getData().isFcm());
        }
    }

    /**
     * @param errDlg 服务器返回账号异常的信息
     */
    public void showLoginError(LoginInfoBean.Data.Dialog errDlg) {
        // Closes the loading dialog opened by login before the error dialog appears.
        LoadingDialogUtils.dismiss();
        LoginView view = new LoginView();
        // The error dialog gets the credentials that were just sent, as held in access, along with
        // the server's dialog data.
        view.setVerifyInfo(access.getUserName(), access.getPassword(), errDlg);
        view.show(getActivityReference(), "LoginErrorHandleDialog");
    }

    private void login() {
        LoadingDialogUtils.show(getActivityReference(), "登陆中...", false);
        presenter.login(access);
    }

    private void tryFastLogin() {
        if (access != null) {
            // When verification is required, the login waits for the user's confirmation, and
            // cancelling sends nothing and leaves the view as it is.
            if (isVerifyRequired(getContext())) {
                // 先弹出确认窗口，确认后再登录
                new VerificationDialog(getActivityReference(), new VerificationDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        login();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
            } else {
                login();
            }
        } else {
            // access is null when no account has been selected, as when the view was built without
            // a login list.
            TwLogUtils.w("account info is null");
        }
    }

    public void initViews(Context context) {
        // The cast needs an Activity, and every constructor passes one.
        activity = (Activity) context;
        // Inflating with this view as the root attaches the layout to it, so rootView is this view
        // itself.
        rootView = FrameLayout.inflate(context, TwUtils.addRInfo(context.getApplicationContext(), "layout", "eltator_view_account_fast_login"), this);
        moreImage = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_fast_login_more"));
        fastLoginButton = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_fast_login_btn"));
        moreChooseView = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_fast_login_tv_more_choose"));
        loginLayout = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_fast_login_ll_v1"));
        selectedAccountView = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_fast_login_tv_selected"));
        lastLoginTip = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_tv_last_login_tip"));
        acceptLayout = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_rl_accept_agreement"));

        fastLoginButton.setOnClickListener(this);
        moreChooseView.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        acceptLayout.setOnClickListener(this);

        acceptCheckBox = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_cb_accept_agreement"));
        agreementText = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_tv_agreement_text"));
        AgreementTextHelper.bind(getContext(), agreementText);
        presenter = new AccountLoginPresenter(this);
        if (loginInfos != null) {
            LoginInfo lastLoginInfo = LoginInfoUtils.getLastLoginInfo(context, loginInfos);
            // lastUserName is set before setAccount because setAccount compares against it to show
            // the last-login tip.
            lastUserName = lastLoginInfo.getU();
            setAccount(lastLoginInfo.getU(), lastLoginInfo.getP());
        }
    }


    private void setAccount(String account, String password) {
        selectedAccountView.setText(account);
        // A new Access replaces the old one on every selection, so tryFastLogin sends the account
        // currently shown.
        access = new Access();
        access.setUserName(account);
        access.setPassword(password);
        // With lastUserName "a1", choosing "a1" shows the tip and choosing "b2" hides it.
        if (account.equals(lastUserName)) {
            lastLoginTip.setVisibility(VISIBLE);
        } else {
            lastLoginTip.setVisibility(GONE);
        }
    }

    public void showAccountPopup() {
        TwLogUtils.i(loginLayout.getWidth() + "," + (int) (loginLayout.getHeight() * 3.5));
        // The popup takes the row's width and 2.5 times its height, so a 600 by 80 pixel row gives
        // a 600 by 200 popup opened below loginLayout.
        accountDropDown = new LoginHistoryPopup(getContext(), loginInfos, new LoginHistoryPopup.AccountActionListener() {
            @Override
            public void onAccountSelected(String account, String password) {
                TwLogUtils.i(account);
                accountDropDown.dismiss();
                setAccount(account, password);
            }

            @Override
            public void onAccountRemoved(String account) {
                // The list size is checked once a removal is reported. When it is empty, the popup
                // closes and a LoginEvent with code 21 is posted instead of selecting another
                // account.
                if (loginInfos.size() == 0) {
                    accountDropDown.dismiss();
                    LoginEvent event = new LoginEvent("clear stack to reopen", 21);
                    EventBus.getDefault().post(event);

                } else if (account.equals(selectedAccountView.getText().toString().trim())) {
                    // Removing the account currently shown selects the first remaining entry,
                    // while removing another one leaves the selection unchanged.
                    LoginInfo showFirst = loginInfos.get(0);
                    setAccount(showFirst.getU(), showFirst.getP());
                }
            }
        }, selectedAccountView.getText().toString(), loginLayout.getWidth(), (int) (loginLayout.getHeight() * 2.5));
        accountDropDown.showAsDropDown(loginLayout);
    }

    @Override
    public void onClick(View v) {
        if (v == loginLayout || v == moreImage) {
            // Tapping the account row opens the history popup.
            showAccountPopup();
        } else if (v == fastLoginButton) {
            // As on the other login pages, an unticked agreement asks for consent first.
            runAfterAgreement(acceptCheckBox, this::tryFastLogin);
        } else if (v == moreChooseView) {
            // Posts a LoginEvent with code 11, and this view does not switch to phone login
            // itself.
            LoginEvent event = new LoginEvent("phone login", 11);
            EventBus.getDefault().post(event);
        } else if (v == acceptLayout) {
            // The whole agreement row toggles the check box, not just the box.
            acceptCheckBox.setChecked(!acceptCheckBox.isChecked());
        }
    }



}
