/*
 * A one-tap login screen that shows one chosen saved account and logs in with its stored
 * credentials. The constructor that takes the saved list fills in the most recent entry. The
 * history popup lets the user pick or delete entries, and every pick rebuilds the Access object
 * that doLogin hands to AccountLoginPresenter. Clicks are routed through onClick. Login needs the
 * agreement box ticked and may first pass through a VerificationDialog. On success the auto-login
 * and save-password flags are stored, and LoginController receives the name and password from the
 * server response.
 */
package com.eltator.gamesdk.internal.eltator.eltator.com;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.ui.LoginController;
import com.eltator.ui.VerificationDialog;
import com.eltator.ui.LoginView;
import com.eltator.ui.AccountLoginPresenter;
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
import com.eltator.ui.LoadingDialogUtils;
import com.eltator.gamesdk.widget.percent.PercentRelativeLayout;
import de.greenrobot.event.EventBus;

import java.util.List;

public class FastLoginView extends BaseLoginView implements View.OnClickListener, AccountLoginPresenter.LoginPage {

    private Button fastLoginButton;

    private ImageView moreButton;

    private AccountLoginPresenter presenter;
    private TextView moreChooseText;
    private PercentRelativeLayout accountLayout;
    private TextView selectedAccountText;

    /**
     * Credentials of the account currently shown. It stays null until fillAccount runs, which
     * during setup happens only when a saved list was given.
     */
    private Access access;
    private RelativeLayout agreementLayout;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private TextView lastLoginTipText;
    private Activity activity;
    /**
     * Set once in initView from the most recent entry. fillAccount compares against it to show or
     * hide the last-login tip.
     */
    private String lastLoginName;
    /**
     * Null for the constructors without a list, so initView then skips prefilling and access stays
     * null.
     */
    private List<LoginInfo> loginInfos;

    public FastLoginView(Activity activity) {
        super(activity);
        initView(activity);
    }

    public FastLoginView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FastLoginView(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FastLoginView(Activity context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public FastLoginView(Activity context,List<LoginInfo> loginInfos) {
        super(context);
        // Must be assigned before initView, which reads loginInfos to prefill the last account.
        this.loginInfos = loginInfos;
        initView(context);
    }

    /**
     * Replaces access with a fresh object so the next login uses the shown account. account must
     * not be null because equals is called on it. For example, if lastLoginName is "amy", filling
     * "amy" shows the tip and filling "bob" hides it.
     */
    private void fillAccount(String account,String password) {
        selectedAccountText.setText(account);

        access = new Access();
        access.setUserName(account);
        access.setPassword(password);

        if (account.equals(lastLoginName)){
            lastLoginTipText.setVisibility(VISIBLE);
        } else {
            lastLoginTipText.setVisibility(GONE);
        }
    }

    private void attemptLogin() {
        // With no access it only logs a warning. This happens when no saved list was given and
        // nothing has been picked.
        if (access != null) {
            //检查是否开启实名认证
            if (isPassportCheckEnabled(getContext())) {
                // Login runs only from onConfirm. onCancel leaves the screen unchanged.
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
        } else {
            TwLogUtils.w("account info is null");
        }
    }

    private void doLogin(){
        // The dialog cannot be cancelled by the user here. showLoginError dismisses it when the
        // presenter reports an error dialog.
        LoadingDialogUtils.show(getActivityReference(), "登陆中...", false);
        presenter.login(access);
    }

    AccountHistoryPopup historyPopup;
    protected void showHistoryPopup() {
        TwLogUtils.i(accountLayout.getWidth() + "," + (int) (accountLayout.getHeight() * 3.5));
        // The popup is as wide as accountLayout and 2.5 times its height, so a 40px-high row gives
        // a 100px popup. The currently shown name is passed as the selection.
        historyPopup = new AccountHistoryPopup(getContext(), loginInfos, new AccountHistoryPopup.AccountSelectListener() {
            @Override
            public void onAccountDeleted(String resultAccount) {
                //选中的account如果删完了，那么那就要关闭弹窗
                //目前已经有一层弹出的popup了，所以要关闭popup并且重新显示，此时需要清空之前的回退栈，否则重新的话显示的就是包含这个弹窗的界面

                if (loginInfos.size()==0) {
                    // When no saved accounts remain, the popup is closed first. A LoginEvent with
                    // code 21 is then posted on the EventBus.
                    historyPopup.dismiss();

                    LoginEvent event = new LoginEvent("clear stack to reopen", 21);
                    EventBus.getDefault().post(event);
                } else if (resultAccount.equals(selectedAccountText.getText().toString().trim())){
                    //如果选中的是这个账号，那么选中第一条
                    LoginInfo loginInfo = loginInfos.get(0);
                    // If the deleted account was the one shown, the first remaining entry takes
                    // its place, so access no longer holds the removed credentials.
                    fillAccount(loginInfo.getU(),loginInfo.getP());
                }

            }

            @Override
            public void onAccountSelected(String username,String password) {
                TwLogUtils.i(username);

                // The popup closes and fillAccount updates the name, the tip and access together.
                historyPopup.dismiss();
                fillAccount(username,password);
            }
        }, selectedAccountText.getText().toString(), accountLayout.getWidth(), (int) (accountLayout.getHeight() * 2.5));
        historyPopup.showAsDropDown(accountLayout);
    }

    private View rootView;

    /**
     * The cast requires an Activity, which every constructor supplies. Views are found by resource
     * name through TwUtils.addRInfo with the application context.
     */
    public void initView(Context context){
        this.activity = (Activity) context;

        rootView = inflate(context, TwUtils.addRInfo(context.getApplicationContext(),"layout","eltator_view_account_fast_login"), this);

        moreButton = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_fast_login_more"));

        fastLoginButton = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_fast_login_btn"));
        moreChooseText = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_fast_login_tv_more_choose"));
        accountLayout = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_fast_login_ll_v1"));
        selectedAccountText = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_fast_login_tv_selected"));
        lastLoginTipText = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_tv_last_login_tip"));

        agreementLayout = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_rl_accept_agreement"));

        fastLoginButton.setOnClickListener(this);
        moreChooseText.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);

        agreementCheckBox = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_cb_accept_agreement"));
        agreementText = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_tv_agreement_text"));
        // The agreement text is bound after the view lookup because it needs the inflated
        // TextView.
        AgreementTextHelper.bind(getContext(), agreementText);

        // Created here for every constructor, so presenter exists before any click can reach
        // doLogin.
        presenter = new AccountLoginPresenter(this);

        if (loginInfos != null){
            LoginInfo lastLoginInfo = LoginInfoUtils.getLastLoginInfo(context, loginInfos);
            // lastLoginName is set before fillAccount so the tip is shown for the prefilled
            // account.
            lastLoginName = lastLoginInfo.getU();
            fillAccount(lastLoginInfo.getU(),lastLoginInfo.getP());
        }
    }

    public void showLoginError(LoginInfoBean.Data.Dialog dialogData) {
        LoadingDialogUtils.dismiss();
        LoginView dialog = new LoginView();
        // Reads access, so the dialog receives the same name and password that doLogin sent.
        dialog.setVerifyInfo(access.getUserName(), access.getPassword(), dialogData);
        dialog.show(getActivityReference(), "LoginErrorHandleDialog");
    }

    @Override
    public void onLoginSuccess(LoginInfoBean data) {
        super.onLoginSuccess(data);
        // 记录登录信息
        if (getActivityReference() != null) {
            SPUtils.put(getActivityReference(), "isautologin",true);
            SPUtils.put(getActivityReference(), "savepsd",true);
            // The name and password come from the response data, not from access. The true and "1"
            // arguments are passed as they stand.
            LoginController.getInstance().onLoginComplete(getActivityReference(), data.getData().getUname(),
                    data.getData().getPwd(), true, "1",data.getData().getCancelResetLogin(),data.getData().getCancelResetMsg(),data.getData().isFcm());

        }
    }

    @Override
    public void onClick(View view) {
        if (view == accountLayout || view == moreButton){
            // Both views open the history popup listing loginInfos.
            showHistoryPopup();
        } else if (view == fastLoginButton){
            // The agreement check comes before attemptLogin. An unticked box shows a toast and
            // stops there.
            if (!agreementCheckBox.isChecked()) {
                ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                return;
            }
            attemptLogin();
        } else if (view == moreChooseText){
            //选择其他方式登录
            LoginEvent event = new LoginEvent("phone login", 11);
            // Posts a LoginEvent with code 11 on the default EventBus.
            EventBus.getDefault().post(event);
        }else if (view== agreementLayout){
            // A tap anywhere in the agreement row flips the checkbox.
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
        }
    }
}
