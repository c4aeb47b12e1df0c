/*
 * Runs the verification-code step of login for a given account, with PhoneCodePresenter calling
 * back into the on… methods. Construction inflates the layout and asks the presenter whether the
 * account has a bound phone. Any answer, including a failed query, masks a number on screen and
 * requests a code for the account. A successful send stores sessionId and starts the button
 * countdown. Entering six digits then logs in with the account, code and sessionId, and on success
 * the credentials go to LoginController.
 */
package com.eltator.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CodeEditView;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import de.greenrobot.event.EventBus;

public class PhoneCodeLoginView extends BaseLoginView implements View.OnClickListener, PhoneCodePresenter.CodeLoginPage {
    public View rootView;

    public String account;
    public String sessionId;
    public String phone;

    public TextView phoneText;
    public CodeEditView codeEdit;
    public CountDownTimerButton sendCodeButton;

    public PhoneCodePresenter presenter;

    public PhoneCodeLoginView(Activity activity, String account) {
        super(activity);
        this.account = account;
        setupViews(activity);
    }

    @Override
    public void onClick(View view) {
        // Resend requests go to the account, not to the phone number shown.
        if (view == sendCodeButton) {
            presenter.sendCode(account);
        }

    }

    private void setupViews(final Activity activity) {
        rootView = FrameLayout.inflate(activity, TwUtils.addRInfo(activity.getApplicationContext(), "layout", "eltator_view_login_phone_code"), this);
        sendCodeButton = rootView.findViewById(TwUtils.addRInfo(activity.getApplicationContext(), "id", "eltator_phone_login_code_btn_send"));
        sendCodeButton.setOnClickListener(this);
        phoneText = rootView.findViewById(TwUtils.addRInfo(activity.getApplicationContext(), "id", "eltator_phone_login_tv"));
        codeEdit = rootView.findViewById(TwUtils.addRInfo(activity.getApplicationContext(), "id", "eltator_phone_login_ev_code"));
        // Login fires only once the code reaches six characters. sessionId is whatever the last
        // successful send stored, or null if no send has succeeded.
        codeEdit.setOnInputEndCallBack(new CodeEditView.InputEndCallback() {
            @Override
            public void onInputEnd(String code) {
                //输入完验证CODE，调用登陆过程
                if (code.length() == 6) {
                    TwLogUtils.w(code);
                    LoadingDialogUtils.showLoading(getActivityReference(), "登陆中...", false);
                    // The code is read back from the widget rather than taken from the callback
                    // argument.
                    presenter.login(account, codeEdit.getText(), sessionId);
                }
            }

            @Override
            public void onInput(String code) {

            }
        });
        // Init
        presenter = new PhoneCodePresenter(this);
        // Placeholder text until checkPhone answers.
        phoneText.setText("***********");
        // The presenter has to exist before this call, because each callback it triggers calls
        // presenter.sendCode.
        presenter.checkPhone(activity, account);
    }

    @Override
    public void onLoginBack(int err, String errString) {
        super.onLoginBack(err, errString);
        // After the base handling, posts LoginEvent 19 so listeners can go back.
        EventBus.getDefault().post(new LoginEvent("back", 19));
    }

    public void onPhoneQueryFailed(int err, String errString) {
        LogUtil.e("查询账号是否绑定手机异常 " + err + "  " + errString);
        // When the query fails, the account itself is shown as the number.
        phone = account;
        // The pattern masks the middle four of eleven digits, so 13812345678 becomes 138****5678.
        // A string with no such run of digits is shown unchanged.
        phoneText.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        presenter.sendCode(account);
    }

    public void onPhoneChecked(CheckAccountHasPhoneBean result) {
        // Both branches request the code for account; they differ only in which number is
        // displayed.
        if (result.getData() != null && !TextUtils.isEmpty(result.getData().getPhone())) {
            phone = result.getData().getPhone();
            phoneText.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            presenter.sendCode(account);
        } else {
            phone = account;
            phoneText.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            presenter.sendCode(account);
        }
    }

    public void onSendCodeResult(BaseDataV2 result, String errString) {
        if (!TextUtils.isEmpty(errString)) {
            ToastUtils.toastShow(rootView.getContext(), errString);
        } else {
            // Kept for the login call that follows code entry.
            sessionId = result.getSessionId();
            // The countdown starts only after a successful send.
            sendCodeButton.startCountDown();
        }
    }

    @Override
    public void onLoginSuccess(LoginInfoBean result) {
        super.onLoginSuccess(result);
        if (result.getData() != null) {
            // Passes the returned user name, password and flags, plus true and "1"; nothing
            // happens when data is null.
            LoginController.getInstance().onLoginComplete(getActivityReference(), result.getData().getUname(), result.getData().getPwd(), true, "1", result.getData().getCancelResetLogin(), result.getData().getCancelResetMsg(), result.getData().isFcm());
            // When reg is 1, a registration report is sent with the user name and the uid
            // converted to a string.
            if (result.getData().getReg() == 1) {
                LogReportUtils.getDefault().onRegisterReport(
                        result.getData().getUname(), result.getData().getUid() + "");
            }
        }
    }


}
