/*
 * Runs password recovery by phone code: the user enters account and phone, requests a code, then
 * submits the code for checking before SetPasswordDialog opens. requestVerifyCode posts
 * getpwd_mobile_code and, on success, starts the button countdown and keeps the session id from
 * the response. verifyMobileCode sends that sessionId back with account, phone and code to
 * getpwd_mobile_check, and on success opens SetPasswordDialog. The dialog is not cancellable, so
 * it closes only through the close icon or the reset callback.
 */
package com.eltator.gamesdk.proguard;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.CommentHttpResult;
import com.eltator.gamesdk.proguard.com.PasswordSetCallback;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.CustomEditText;

public class ForgetPasswordDialog extends BaseDialogFragment implements View.OnClickListener {
    private CustomEditText accountEdit;
    private CustomEditText phoneEdit;
    private CustomEditText codeEdit;
    private CountDownTimerButton getCodeButton;
    private Button verifyButton;
    private ImageView closeImageView;
    private TextView titleTextView;
    /**
     * Filled from the code request response and sent back with the check; it stays null until a
     * code request succeeds, and each later request replaces it.
     */
    private String sessionId;

    /**
     * Reads the three fields again at send time, so edits made after requesting the code are what
     * get checked. A server error shows errmsg as a toast and leaves the dialog open for another
     * try.
     */
    private void verifyMobileCode() {
        LogReportUtils.getDefault().onIntervalReport("120");
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("getpwd_mobile_check")
                .addParams("uname", accountEdit.getText().toString().trim())
                .addParams("code", codeEdit.getText().toString().trim())
                .addParams("phone", phoneEdit.getText().toString().trim())
                .addParams("phpsessid", sessionId)
                .isShowprogressDia(true, mContext)
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onError(int errcode, String errmsg) {
                        Toast.makeText(ForgetPasswordDialog.this.getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onNext(BaseData info) {
                        ForgetPasswordDialog.this.showSetPasswordDialog();
                    }
                });
    }


    /**
     * Gets already trimmed account and phone from onClick, and shows a progress dialog with its
     * own message while the request runs.
     */
    private void requestVerifyCode(String userName, String phone) {
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("getpwd_mobile_code")
                .addParams("uname", userName)
                .addParams("phone", phone)
                .isShowprogressDia(true, mContext, "正在获取验证码...")
                .build()
                .execute(new Callback<CommentHttpResult>(CommentHttpResult.class) {
                    // Helper on the anonymous callback that onNext delegates to. The countdown
                    // starts only after a successful response, so a failed request leaves the
                    // button usable at once.
                    protected void handleCodeSent(CommentHttpResult commentHttpResult) {
                        Toast.makeText(ForgetPasswordDialog.this.getActivity(), "验证码发送成功",
                                Toast.LENGTH_SHORT).show();
                        ForgetPasswordDialog.this.getCodeButton.startCountDown();
                        // A later request overwrites this, so the check always uses the session of
                        // the most recent successful code request.
                        ForgetPasswordDialog.this.sessionId = commentHttpResult.getSessionid();
                    }

                    @Override
                    protected void onError(int errcode, String errmsg) {
                        Toast.makeText(ForgetPasswordDialog.this.getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onNext(CommentHttpResult info) {
                        this.handleCodeSent(info);
                    }
                });
    }

    /**
     * This dialog stays open beneath the new one and closes only when onPasswordReset fires.
     * Cancelling the new one returns here.
     */
    private void showSetPasswordDialog() {
        // Hands over the trimmed account and the stored session id, so the new dialog receives the
        // same recovery session that was just checked.
        new SetPasswordDialog(accountEdit.getText().toString().trim(), sessionId, new PasswordSetCallback() {
            @Override
            public void onPasswordReset() {
                ForgetPasswordDialog.this.dismiss();
            }
        }).show(getFragmentManager(), "twSetPsdDialog");
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_forget_psd";
    }

    @Override
    public void initView(View view) {
        accountEdit = view.findViewById(TwUtils.addRInfo("id", "eltator_input_account"));

        phoneEdit = view.findViewById(TwUtils.addRInfo("id", "eltator_input_phone"));

        codeEdit = view.findViewById(TwUtils.addRInfo("id", "eltator_et_input_code"));

        getCodeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_get_code"));
        getCodeButton.setOnClickListener(this);

        verifyButton = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_bind_phone"));
        verifyButton.setOnClickListener(this);

        closeImageView = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeImageView.setOnClickListener(this);

        titleTextView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // Channels other than "1" and "68" that are not isEltator get a flat blue title and button
        // in place of the default background.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            titleTextView.setBackground(null);
            titleTextView.setBackgroundColor(0xff3389ec);
            verifyButton.setBackgroundColor(0xff3389ec);
        }
        // Back presses and outside touches do not close it; only the close icon or a completed
        // reset does.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {

        // The three checks are separate ifs compared by identity, and a given view matches at most
        // one. The empty checks test the raw text, so a field holding only spaces passes here and
        // is then sent as an empty string after trim.
        if (getCodeButton == v) {
            if (TextUtils.isEmpty(accountEdit.getText())) {
                Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(phoneEdit.getText())) {
                Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            requestVerifyCode(accountEdit.getText().toString().trim(), phoneEdit.getText().toString().trim());
        }
        // Unlike the code request, this also needs the code field filled before anything is sent.
        if (verifyButton == v) {
            if (TextUtils.isEmpty(accountEdit.getText())) {
                Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(phoneEdit.getText())) {
                Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(codeEdit.getText())) {
                Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            verifyMobileCode();
        }
        if (v == closeImageView) {
            dismiss();
        }

    }
}
