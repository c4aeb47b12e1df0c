/*
 * Runs the password change against ModifyPasswordViewModel, which this fragment receives back as
 * its view callbacks through provide(). Accounts with a bound phone (getBindPhone() == 1) first
 * see a verification panel with the masked phone number. The user requests an SMS code, then
 * submits it through verifyCode, and showPasswordForm opens the form without the old-password row.
 * Other accounts see the password form at once and must give the old password. A 60-second
 * CountDownTimer, created with the view and started only by onCodeSent, blocks repeated code
 * requests. A successful change clears auto-login and reports logout to the plugin listener.
 */
package com.eltator.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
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
import com.eltator.gamesdk.internal.usercenter.viewmodel.ModifyPasswordViewModel;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class ModifyPasswordFragment extends AbsFragmentController<ModifyPasswordViewModel>
		implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, ModifyPasswordViewModel.ModifyPasswordView {
	public ImageView backView;
	public View verifyPhoneView;
	public RelativeLayout passwordLayout;
	public LinearLayout oldPasswordLayout;
	public EditText phoneEdit;
	public EditText verifyCodeEdit;
	public TextView getCodeText;
	public Button okButton;
	public CheckBox oldPasswordCheck;
	public CheckBox newPasswordCheck;
	public CheckBox newPassword2Check;
	public EditText oldPasswordEdit;
	public EditText newPasswordEdit;
	public EditText newPassword2Edit;
	public Button modifyButton;

	/**
	 * Shared by onTick and onFinish: secondsLeft drives the countdown label and goes back to 60
	 * when the timer finishes.
	 */
	public CountDownTimer countDownTimer;
	public int secondsLeft = 60;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout",
				"eltator_fragment_modify_password"), container, false);
		backView = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
		verifyPhoneView = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_view_verify_phone"));
		passwordLayout = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_rl_modify_password"));
		oldPasswordLayout = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_ll_old_password"));
		phoneEdit = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_et_phone"));
		verifyCodeEdit = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_et_verify_code"));
		getCodeText = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_tv_get_code"));
		okButton = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_btn_ok"));
		oldPasswordCheck = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_cb_old_password"));
		newPasswordCheck = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_cb_new_password"));
		newPassword2Check = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_cb_new_password2"));
		oldPasswordEdit = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_et_old_password"));
		newPasswordEdit = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_et_new_password"));
		newPassword2Edit = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_et_new_password2"));
		modifyButton = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_btn_modify"));
		backView.setOnClickListener(this);
		okButton.setOnClickListener(this);
		getCodeText.setOnClickListener(this);
		modifyButton.setOnClickListener(this);
		oldPasswordCheck.setOnCheckedChangeListener(this);
		newPasswordCheck.setOnCheckedChangeListener(this);
		newPassword2Check.setOnCheckedChangeListener(this);
		// A value of exactly 1 marks a bound phone. Any other value skips verification and shows
		// the password form directly.
		if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
			verifyPhoneView.setVisibility(View.VISIBLE);
			phoneEdit.setText(
					TwUtils.hideNumberForPhone(
							TwBaseInfo.gSessionObj.getPhone()));
			// The phone field only displays the masked number and cannot be edited. Code requests
			// use the session's account, not this text.
			phoneEdit.setFocusable(false);
			phoneEdit.setFocusableInTouchMode(false);
		} else {
			passwordLayout.setVisibility(View.VISIBLE);
		}
		// The timer is built here but not started, so the countdown begins only once a code has
		// actually been sent.
		createCountDownTimer();
		return view;
	}

	@Override
	public ModifyPasswordViewModel provide() {
		return new ModifyPasswordViewModel(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			getFragmentManager().popBackStack();
		} else if (v == okButton) {
			if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
				ToastUtils.toastShow(getActivity(), "请输入验证码");
				return;
			}
			// The code itself is checked by the view model. Only an empty field is rejected here.
			viewModel.verifyCode(verifyCodeEdit.getText().toString());
		} else if (v == getCodeText) {
			// The session's phone is validated rather than phoneEdit, which holds the masked form.
			// The request itself carries the user name.
			if (TwUtils.isMobileNumber(TwBaseInfo.gSessionObj.getPhone())) {
				viewModel.sendVerifyCode(TwBaseInfo.gSessionObj.getUname());
			} else {
				ToastUtils.toastShow(getActivity(), "请输入正确手机号");
			}
		} else if (v == modifyButton) {
			// The old password is required only without a bound phone, because the verified path
			// hides that row. On that path an empty string is passed on.
			if (TextUtils.isEmpty(oldPasswordEdit.getText().toString()) && TwBaseInfo.gSessionObj.getBindPhone() != 1) {
				ToastUtils.toastShow(getActivity(), "请输入旧密码");
				return;
			}
			if (TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
				ToastUtils.toastShow(getActivity(), "请输入新密码");
				return;
			}
			// The two new entries must match exactly. A filled first field with an empty
			// confirmation fails here.
			if (!newPasswordEdit.getText().toString().equals(
					newPassword2Edit.getText().toString())) {
				ToastUtils.toastShow(getActivity(), "两次新密码输入不一致");
				return;
			}
			viewModel.modifyPassword(TwBaseInfo.gSessionObj.getUname(),
					oldPasswordEdit.getText().toString(),
					newPasswordEdit.getText().toString());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox is matched by view id, and each box toggles only its own field between
		// visible and hidden input types.
		if (buttonView.getId() == oldPasswordCheck.getId()) {
			if (isChecked) {
				oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // visible password
			} else {
				oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // hidden password
			}

			// Moves the cursor back to the end of the text after the input type change, so typing
			// continues after the existing characters.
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
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from updating the label after the fragment is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Reached after successful verification. It swaps the verification panel for the form and
	 * hides the old-password row, which the modify check skips for bound-phone accounts.
	 */
	public void showPasswordForm() {
		verifyPhoneView.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.VISIBLE);
		oldPasswordLayout.setVisibility(View.GONE);
	}

	public void onCodeSent() {
		ToastUtils.toastShow(getActivity(), "发送验证码成功");
		// Greys out and disables the get-code link for the length of the countdown. onFinish
		// restores both.
		if (countDownTimer != null) {
			countDownTimer.start();
			getCodeText.setTextColor(Color.parseColor("#999999"));
			getCodeText.setClickable(false);
		}
	}

	/**
	 * Shows the server code and message together in a toast.
	 */
	public void showError(int code, String msg) {
		ToastUtils.toastShow(getActivity(), "错误码：" + code + " " + msg);
	}

	private void createCountDownTimer() {
		// Runs 60,000 ms in 1,000 ms ticks. The first tick comes at start, so the label reads "59
		// s", then "58 s", and so on.
		countDownTimer = new CountDownTimer(60_000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Ticks that arrive while the page is hidden are dropped, so secondsLeft is not
				// decremented for them and the label lags real time. onFinish still resets
				// everything.
				if (!isVisible()) {
					return;
				}
				secondsLeft--;
				getCodeText.setText(secondsLeft + " s");
			}

			@Override
			public void onFinish() {
				// Reset even while hidden, so the code can be requested again on return; a
				// detached page is left.
				if (getActivity() == null) {
					return;
				}
				secondsLeft = 60;
				getCodeText.setText("获取验证码");
				getCodeText.setClickable(true);
				getCodeText.setTextColor(Color.parseColor("#FFA201"));
			}
		};
	}

	public void onPasswordModified() {
		ToastUtils.toastShow(getActivity(), "修改密码成功");
		// The stored auto-login flag is set to false before the plugin listener is told the user
		// has logged out.
		SPUtils.put(getActivity().getApplicationContext(), "isautologin", false);
		SDKPlugin.getInstance().getPluginResultListener()
				.onLogout();
	}
}
