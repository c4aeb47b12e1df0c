/*
 * Sets a new password for the user name and session given to the constructor. Submit first checks
 * that the password is non-empty, that the confirmation is non-empty and that the trimmed values
 * match. Only then does resetPassword post getpwd_mobile_reset. On success it toasts, notifies the
 * PasswordSetCallback, clears the stored auto-login flag and dismisses; on failure it only toasts
 * the server message and stays open.
 */
package com.eltator.gamesdk.proguard;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.proguard.com.PasswordSetCallback;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;

public class SetPasswordDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView titleView;
    private CustomEditText confirmInput;
    private CustomEditText passwordInput;
    private Button submitButton;
    private ImageView closeView;
    private final String userName;
    private final String sessionId;
    private final PasswordSetCallback resetCallback;
    /**
     * The three values are held final and read only by resetPassword. The session id is the one
     * passed in, not the one in TwBaseInfo.
     */
    public SetPasswordDialog(String userName, String sessionid, PasswordSetCallback resetCallback) {
        this.userName = userName;
        this.sessionId = sessionid;
        this.resetCallback = resetCallback;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_set_psd";
    }

    @Override
    public void initView(View view) {
        titleView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        passwordInput = view.findViewById(TwUtils.addRInfo("id", "eltator_input_newpsd"));
        confirmInput = view.findViewById(TwUtils.addRInfo("id", "eltator_input_newpsd_again"));
        submitButton = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_set_psd"));
        submitButton.setOnClickListener(this);
        closeView = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeView.setOnClickListener(this);
        // Same channel rule as the contact dialog: channels other than "1", "68" and isEltator get
        // flat blue colors, here on the submit button too.
        if (!(TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator())) {
            titleView.setBackground(null);
            titleView.setBackgroundColor(0xff3389ec);
            submitButton.setBackgroundColor(0xff3389ec);
        }
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void resetPassword() {
        // Shows a progress dialog for the request and sends the trimmed new password with the user
        // name and session id.
        TwHttpUtils.getInstance().postBASE_URL()
                .isShowprogressDia(true, getActivity())
                .addDo("getpwd_mobile_reset")
                .addParams("uname", userName)
                .addParams("newpwd", passwordInput.getText().toString().trim())
                .addParams("phpsessid", sessionId)
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        // On failure the dialog stays open with both inputs kept, so the user can
                        // retry.
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onNext(BaseData data) {
                        Toast.makeText(getActivity(), "密码重置成功", Toast.LENGTH_SHORT).show();
                        if (resetCallback != null) {
                            // The callback runs before the flag write and before dismiss, while
                            // the dialog is still attached.
                            resetCallback.onPasswordReset();
                        }
                        // Writes false under "isautologin" through SPUtils.
                        SPUtils.put(mContext, "isautologin", false);
                        dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Emptiness is checked on the trimmed password and the raw confirm text, and the hint
            // doubles as the prompt. The match below compares trimmed values, so " abc" and "abc"
            // count as equal, and the trimmed value is what gets sent.
            if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                Toast.makeText(getActivity(), passwordInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(confirmInput.getText())) {
                Toast.makeText(getActivity(), confirmInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!passwordInput.getText().toString().trim().equals(confirmInput.getText().toString().trim())) {
                Toast.makeText(getActivity(), "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
                return;
            }
            resetPassword();
        }
        // A separate if rather than else-if; a click is on one view, so at most one branch runs.
        if (v == closeView) {
            dismiss();
        }
    }
}
