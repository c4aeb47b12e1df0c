/*
 * Collects an account name, a password and an SMS code to upgrade the current session's account.
 * "Get code" posts getup_mobile_code with the name and password; "upgrade" posts accountUp with
 * all three. Both calls read the session id and uid from TwBaseInfo.gSessionObj, which must
 * therefore be set. On success the form clears isHaveAccountUpgrade, closes itself and posts an
 * AccountUpgradeEvent, which AccountDialog handles. The dialog cannot be cancelled, so it closes
 * only through the close icon or a successful upgrade.
 */
package com.eltator.gamesdk.proguard;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.AccountUpgradeEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.MobileVerCode;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import de.greenrobot.event.EventBus;

public class AccountUpgradeDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView titleView;
    private ImageView closeView;

    private EditText accountInput;
    private EditText passwordInput;
    private EditText codeInput;

    private CountDownTimerButton sendCodeButton;
    private Button upgradeButton;
    /**
     * Checked shows the password as plain text; unchecked masks it.
     */
    private CheckBox showPasswordBox;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_account_upgrade";
    }

    @Override
    public void initView(View view) {
        titleView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        closeView = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeView.setOnClickListener(this);
        accountInput = view.findViewById(TwUtils.addRInfo("id", "eltator_account_input_account"));
        passwordInput = view.findViewById(TwUtils.addRInfo("id", "eltator_et_ungraccount_password"));
        codeInput = view.findViewById(TwUtils.addRInfo("id", "eltator_verificationcode_input"));
        sendCodeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_getverificationcode"));
        sendCodeButton.setOnClickListener(this);
        upgradeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_upgrade_account"));
        upgradeButton.setOnClickListener(this);

        showPasswordBox = view.findViewById(TwUtils.addRInfo("id", "eltator_cb_upgrade_hide_show"));
        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                // Moves the cursor back to the end of the text after the transformation method is
                // swapped.
                passwordInput.setSelection(passwordInput.length());
            }
        });

        // Same channel rule as the account dialog; the upgrade button also gets the blue colour
        // here.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            titleView.setBackground(null);
            /** 其他渠道 */
            titleView.setBackgroundColor(0xFF3389EC);
            upgradeButton.setBackgroundColor(0xFF3389EC);
        }
        // Back presses and outside touches cannot close the form.
        setCancelable(false);
        addViewInflateFinishReport(view, new String[]{"230"});
    }

    @Override
    public void onClick(View v) {
        if (v == upgradeButton) {
            // Fields are checked in order and the first empty one stops the click with a toast.
            // The check uses the raw text, while the values sent are trimmed.
            if (TextUtils.isEmpty(accountInput.getText())) {
                ToastUtils.toastShow(getActivity(), "请输入账号");
                return;
            }
            if (TextUtils.isEmpty(passwordInput.getText())) {
                ToastUtils.toastShow(getActivity(), "请输入密码");
                return;
            }
            if (TextUtils.isEmpty(codeInput.getText())) {
                ToastUtils.toastShow(getActivity(), "请输入手机验证码");
                return;
            }
            LogReportUtils.getDefault().onIntervalReport("250");
            upgradeAccount(accountInput.getText().toString().trim(), passwordInput.getText()
                    .toString().trim(), codeInput.getText().toString().trim());
        } else if (v == sendCodeButton) {
            // The report is sent before the double-click guard, so a tap that the guard drops is
            // still reported.
            LogReportUtils.getDefault().onIntervalReport("240");
            // Drops the tap when Util.isFastDoubleClick(300) reports a repeat.
            if (Util.isFastDoubleClick(300)) {
                return;
            }
            requestVerificationCode(accountInput.getText().toString().trim(), passwordInput.getText()
                    .toString().trim());
        } else if (closeView == v) {
            dismiss();
        }
    }

    /**
     * The account name and password go with the code request. Result -16 opens the hint dialog
     * with its default type, 1 toasts and starts the button countdown, and any other code toasts
     * the server message.
     */
    private void requestVerificationCode(String uname, String pwd) {
        TwHttpUtils.getInstance().postBASE_URL()
                .isShowprogressDia(true, mContext, "正在获取验证码")
                .addDo("getup_mobile_code")
                .addParams("log", "14")
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("uid", TwBaseInfo.gSessionObj.getUid())
                .addParams("uname", uname)
                .addParams("pwd", pwd)
                .build()
                .execute(new Callback<MobileVerCode>(MobileVerCode.class) {

                    @Override
                    protected void onNext(MobileVerCode mobileVerCode) {
                            if (mobileVerCode.getCode() == -16) {
                                new AccountUpgradeHintDialog().show(getFragmentManager(), "twAccountUpgradeHintDialog");
                            }
                            else if (mobileVerCode.getCode() == 1) {
                                ToastUtils.toastShow(AccountUpgradeDialog.this.mContext, "验证码已成功发送");
                                sendCodeButton.startCountDown();
                            } else {
                                ToastUtils.toastShow(AccountUpgradeDialog.this.mContext, mobileVerCode.getMsg());
                            }
                    }

                    @Override
                    protected void onError(int errorCode, String errMsg) {
                        ToastUtils.toastShow(AccountUpgradeDialog.this.getActivity(), errMsg);
                    }

                });
    }

    /**
     * The repeat-tap guard sits here rather than in onClick, so report "250" is still sent for
     * taps that are dropped.
     */
    private void upgradeAccount(final String uname, String pwd, String code) {
        /** 防止重复点击 */
        if (Util.isFastDoubleClick(300)) {
            return;
        }
        // Every response delivered to onNext is handled as a success; the body is not checked.
        TwHttpUtils.getInstance().postBASE_URL()
                .isShowprogressDia(true, mContext, "正在升级账号")
                .addDo("accountUp")
                .addParams("type", "2")
                .addParams("uname", uname)
                .addParams("pwd", pwd)
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("code", code)
                .addParams("uid", TwBaseInfo.gSessionObj.getUid())
                .build().execute(new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData baseData) {
                // The account now has its new name: the entry goes, and the account dialog shows
                // the "log in again" notice on this event.
                ToastUtils.toastShow(AccountUpgradeDialog.this.mContext, "账号升级成功");
                // Cleared before the event is posted, so the AccountDialog handler that reads this
                // flag hides its upgrade entry.
                TwBaseInfo.isHaveAccountUpgrade = 0;
                dismiss();
                // Carries the name the user typed as the event payload.
                EventBus.getDefault().post(new AccountUpgradeEvent(uname));
            }

            @Override
            protected void onError(int errorCode, String errMsg) {
                ToastUtils.toastShow(AccountUpgradeDialog.this.mContext,errMsg);
            }
        });
    }

}
