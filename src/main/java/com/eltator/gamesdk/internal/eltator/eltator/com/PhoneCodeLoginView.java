/*
 * Runs the SMS-code login page for one account: on creation it asks PhoneCodePresenter whether the
 * account has a bound phone, then shows a masked number and sends a code, and the send answer
 * supplies the session id the login call needs. Entering six characters starts the login. Success
 * finishes through LoginController and, when the answer marks a registration, reports it; an error
 * shows the base dialog and then posts a "back" event.
 */
package com.eltator.gamesdk.internal.eltator.eltator.com;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lkx.library.CodeEditView;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.ui.LoginController;
import com.eltator.ui.PhoneCodePresenter;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.ui.LoadingDialogUtils;
import de.greenrobot.event.EventBus;

 /**
 * 发送验证码页面
 * */
public class PhoneCodeLoginView extends BaseLoginView  implements View.OnClickListener, PhoneCodePresenter.CodeLoginPage {

    private View rootView;
    private CountDownTimerButton btnSend;

    // sms login
    private PhoneCodePresenter mPhoneSmsSender;
    private String mAccount;
    private String mPhone;
    private TextView mTvPhone;
    private CodeEditView etYzm;
    /**
     * Session id from the latest successful send; it is null until one arrives and is passed
     * unchanged with the login.
     */
    private String mSessionId;

    public PhoneCodeLoginView(Activity context, String account) {
        super(context);

        this.mAccount = account;
        initViews(context);
    }



    private void initViews(Activity context) {
        rootView = inflate(context , TwUtils.addRInfo(context.getApplicationContext(), "layout", "eltator_view_login_phone_code"), this);

        btnSend = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_code_btn_send"));

        btnSend.setOnClickListener(this);
        mTvPhone = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_tv"));
        etYzm = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_ev_code"));
        etYzm.setOnInputEndCallBack(new CodeEditView.inputEndListener() {
            @Override
            public void afterTextChanged(String inputStr) {
                // Only a full six-character entry triggers login, and the code is read back from
                // the field.
                if (inputStr.length() == 6) {
                    TwLogUtils.w(inputStr);
                    LoadingDialogUtils.show(getActivityReference(), "登陆中...", false);

                    mPhoneSmsSender.login(mAccount, etYzm.getText(), mSessionId);
                }
            }

            @Override
            public void input(String inputStr) {

            }
        });
        // The presenter is created before checkPhone below needs it and before any input can reach
        // the callback.
        mPhoneSmsSender = new PhoneCodePresenter(PhoneCodeLoginView.this);

        // Placeholder until onPhoneChecked or onPhoneQueryFailed replaces it with the masked
        // number.
        mTvPhone.setText("***********");
        mPhoneSmsSender.checkPhone(context, mAccount);
    }

    public void onSendCodeResult(BaseDataV2 result, String msg) {
        // A non-empty message marks a failed send: it is shown, the countdown does not start and
        // the earlier session id is kept.
        if ( ! TextUtils.isEmpty(msg)) {
            ToastUtils.toastShow(rootView.getContext(), msg);
            return;
        }

        mSessionId = result.getSessionId();
        btnSend.startCountDown();
    }

    public void onPhoneChecked(CheckAccountHasPhoneBean result) {
        if (result.getData() != null && ! TextUtils.isEmpty(result.getData().getPhone())) {
            mPhone = result.getData().getPhone();
             // Masks the middle of any run of eleven digits, so 12345678901 becomes 123****8901,
             // and text without such a run is shown unchanged.
             mTvPhone.setText(mPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            // 发送验证码
            mPhoneSmsSender.sendCode(mAccount);
        } else {
            // 未绑定手机时，账号本身作为手机号
            mPhone = mAccount;
            // Without a bound phone the account itself is shown; every branch still sends the code
            // for mAccount, so mPhone changes only the label.
            mTvPhone.setText(mPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));

            // 发送验证码
            mPhoneSmsSender.sendCode(mAccount);
        }

    }

    @Override
    public void onLoginSuccess(LoginInfoBean infoBean) {
        super.onLoginSuccess(infoBean);
        if (infoBean.getData() != null) {
            LoginController.getInstance().onLoginComplete(getActivityReference(),
                    infoBean.getData().getUname(), infoBean.getData().getPwd(),
                    true, "1", infoBean.getData().getCancelResetLogin(),
                    infoBean.getData().getCancelResetMsg(), infoBean.getData().isFcm());


            // Reports a registration, with the user name and uid, only when the answer's reg is 1.
            if(infoBean.getData().getReg() == 1){
                LogReportUtils.getDefault().onRegisterReport( infoBean.getData().getUname(),infoBean.getData().getUid()+"");
            }



        }
    }

    @Override
    public void showLoginErrorDialog(int errorCode, String msg) {
        super.showLoginErrorDialog(errorCode, msg);
        // The back event is posted after the base class has reported the error and shown its
        // dialog.
        EventBus.getDefault().post(new LoginEvent("back", 19));
    }

    public void onPhoneQueryFailed(int code, String errMsg) {
        LogUtil.e("查询账号是否绑定手机异常 " + code + "  " + errMsg);
        // 账号本身作为手机号
        mPhone = mAccount;
        // A failed lookup falls back as for an unbound account and still sends the code.
        mTvPhone.setText(mPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));

        // 发送验证码
        mPhoneSmsSender.sendCode(mAccount);
    }

    @Override
    public void onClick(View view) {
        // Manual resend; a successful answer restarts the countdown through onSendCodeResult.
        if(view == btnSend){
            // 发送验证码
            mPhoneSmsSender.sendCode(mAccount);
        }
    }
}
