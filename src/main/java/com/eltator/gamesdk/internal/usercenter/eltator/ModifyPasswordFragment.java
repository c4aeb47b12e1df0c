/*
 * Changes the account password in one of two flows, chosen by the session's bind-phone value. For
 * a bound phone, the masked number is shown and the user requests an SMS code. onCodeSent then
 * starts a 60-second cooldown on the request link, and the entered code is checked by the model.
 * showPasswordForm then swaps in the password form without the old-password row. Without a bound
 * phone, the form with the old password appears at once. ModifyPasswordViewModel reports back
 * through the ModifyPasswordView callbacks, and a successful change turns off auto-login and logs
 * out.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.internal.usercenter.viewmodel.ModifyPasswordViewModel;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class ModifyPasswordFragment extends AbsFragmentController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ModifyPasswordViewModel.ModifyPasswordView {

    private ImageView backButton;
    private View verifyPhoneView;
    private RelativeLayout modifyPasswordLayout;
    private LinearLayout oldPasswordLayout;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView getCodeText;
    private Button okButton;
    private CheckBox oldPasswordCheck;
    private CheckBox newPasswordCheck;
    private CheckBox newPassword2Check;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText newPassword2Edit;
    private Button modifyButton;

    /**
     * Created in onCreateView and cancelled in onDestroy. Until the view exists it is null, and
     * onCodeSent then shows its toast but starts no cooldown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Seconds shown on the code link during the cooldown. It counts down from 60 and is restored
     * to 60 only in onFinish.
     */
    private int countdownSeconds = 60;

    private void initCountDownTimer() {
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks that arrive while the page is hidden are skipped. The counter therefore
                // only drops on visible ticks and may not reach zero before onFinish fires.
                if (!isVisible()) {
                    return;
                }

                // CountDownTimer fires its first tick as soon as it starts, so the link reads 59 s
                // right away and then drops by one each visible second.
                --countdownSeconds;
                getCodeText.setText(countdownSeconds + " s");
            }

            @Override
            public void onFinish() {
                // Reset even while hidden, so the code can be requested again on return; a
                // detached page is left.
                if (getActivity() == null) {
                    return;
                }

                // Restores the counter for the next request and makes the link clickable again. It
                // also undoes the gray colour set in onCodeSent.
                countdownSeconds = 60;
                getCodeText.setText("获取验证码");
                getCodeText.setClickable(true);
                getCodeText.setTextColor(Color.parseColor("#FFA201"));
            }
        };
    }

    protected ModifyPasswordViewModel createViewModel() {
        return new ModifyPasswordViewModel(this);
    }

    @Override
    protected AbsViewModel provide() {
        return createViewModel();
    }

    public void showError(int code, String msg) {
        ToastUtils.toastShow(getActivity(), "错误码：" + code + " " + msg);
    }

    /**
     * Called by the model once the code was sent. It disables the link and grays it out so a new
     * code cannot be requested until onFinish.
     */
    public void onCodeSent() {
        ToastUtils.toastShow(getActivity(), "发送验证码成功");
        if (countDownTimer != null) {
            countDownTimer.start();
            getCodeText.setTextColor(Color.parseColor("#999999"));
            getCodeText.setClickable(false);
        }
    }

    /**
     * Called after the code is accepted. It hides the phone step and the old-password row, which
     * is why the modify check below does not require the old password for bound accounts.
     */
    public void showPasswordForm() {
        verifyPhoneView.setVisibility(View.GONE);
        modifyPasswordLayout.setVisibility(View.VISIBLE);
        oldPasswordLayout.setVisibility(View.GONE);
    }

    /**
     * The auto-login flag is cleared before logout, so the next start will not sign in with the
     * old saved credentials.
     */
    public void onPasswordModified() {
        ToastUtils.toastShow(getActivity(), "修改密码成功");
        SPUtils.put(getActivity().getApplicationContext(), "isautologin", false);

        SDKPlugin.getInstance().getPluginResultListener().onLogout();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox shows or hides the characters of its own password field by switching
        // between the visible and hidden password input variations.
        if (buttonView.getId() == oldPasswordCheck.getId()) {
            if (isChecked) {
                oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // current text.
            oldPasswordEdit.setSelection(oldPasswordEdit.getText().toString().length());
        } else if (buttonView.getId() == newPasswordCheck.getId()) {
            if (isChecked) {
                newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            newPasswordEdit.setSelection(newPasswordEdit.getText().toString().length());
        } else if (buttonView.getId() == newPassword2Check.getId()) {
            if (isChecked) {
                newPassword2Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                newPassword2Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            newPassword2Edit.setSelection(newPassword2Edit.getText().toString().length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        } else if (v == okButton) {
            if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "请输入验证码");
                return;
            }
            ((ModifyPasswordViewModel) viewModel).verifyCode(verifyCodeEdit.getText().toString());
        } else if (v == getCodeText) {
            // The check runs on the session's stored phone, while the request sends the session's
            // user name. A failing check shows a toast and sends nothing.
            if (TwUtils.isMobileNumber(TwBaseInfo.gSessionObj.getPhone())) {
                ((ModifyPasswordViewModel) viewModel).sendVerifyCode(TwBaseInfo.gSessionObj.getUname());
            } else {
                ToastUtils.toastShow(getActivity(), "请输入正确手机号");
            }
        } else if (v == modifyButton) {
            // The old password may be empty only when the bind-phone value is 1, since those users
            // proved ownership through the SMS code instead.
            if (TextUtils.isEmpty(oldPasswordEdit.getText().toString()) && TwBaseInfo.gSessionObj.getBindPhone() != 1) {
                ToastUtils.toastShow(getActivity(), "请输入旧密码");
                return;
            }

            if (TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "请输入新密码");
                return;
            }

            // The two new entries must match exactly. No length or character rules are enforced
            // here; the model receives the user name, the old password (possibly empty) and the
            // new one.
            if (!newPasswordEdit.getText().toString().equals(newPassword2Edit.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "两次新密码输入不一致");
                return;
            }
            ((ModifyPasswordViewModel) viewModel).modifyPassword(TwBaseInfo.gSessionObj.getUname(), oldPasswordEdit.getText().toString(), newPasswordEdit.getText().toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_modify_password"), container, false);
        backButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        verifyPhoneView = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_view_verify_phone"));
        modifyPasswordLayout = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_modify_password"));
        oldPasswordLayout = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_old_password"));
        phoneEdit = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_phone"));
        verifyCodeEdit = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_verify_code"));
        getCodeText = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_get_code"));
        okButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_ok"));
        oldPasswordCheck = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_old_password"));
        newPasswordCheck = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_new_password"));
        newPassword2Check = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_new_password2"));
        oldPasswordEdit = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_old_password"));
        newPasswordEdit = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_new_password"));
        newPassword2Edit = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_new_password2"));
        modifyButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_modify"));

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        modifyButton.setOnClickListener(this);

        oldPasswordCheck.setOnCheckedChangeListener(this);
        newPasswordCheck.setOnCheckedChangeListener(this);
        newPassword2Check.setOnCheckedChangeListener(this);

        // A bind-phone value of 1 starts on the verification step, with the number masked by
        // hideNumberForPhone and the field made unfocusable. Any other value opens the password
        // form directly.
        if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
            verifyPhoneView.setVisibility(View.VISIBLE);
            phoneEdit.setText(TwUtils.hideNumberForPhone(TwBaseInfo.gSessionObj.getPhone()));
            phoneEdit.setFocusable(false);
            phoneEdit.setFocusableInTouchMode(false);
        } else {
            modifyPasswordLayout.setVisibility(View.VISIBLE);
        }
        initCountDownTimer();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating a link on a destroyed page.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
