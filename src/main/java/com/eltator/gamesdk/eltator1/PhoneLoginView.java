/*
 * A deprecated form that logs in with a phone number and an SMS code. Pressing send posts
 * get_login_phone_code and, on success, starts the button countdown and keeps the result, whose
 * session id ties the code to the later login. Pressing login first requires the agreement box
 * when it is shown, then may ask for confirmation in a VerificationDialog. It then posts
 * check_login_phone_code with that session id and the typed code. On success, LoginController
 * completes the login with the account name and password returned by the server.
 */
package com.eltator.gamesdk.eltator1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.ui.LoginController;
import com.eltator.ui.VerificationDialog;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.CommentHttpResult;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.ui.LoadingDialogUtils;

@Deprecated
public class PhoneLoginView extends FrameLayout implements View.OnClickListener {

	private final View rootView;
	private CountDownTimerButton sendCodeButton;
	private Button phoneLoginButton;

	private EditText phoneInput;

	private EditText codeInput;
	private TextView agreementText;
	private CheckBox agreementCheck;
	private Activity activity;
	private View agreementView;

	private CommentHttpResult codeResult;

	/**
	 * Inflates without attaching, leaves activity null and skips initViews, so no views are bound.
	 */
	public PhoneLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = inflate(context,
				TwUtils.addRInfo("layout", "eltator_login_phonenum"), null);
	}

	public PhoneLoginView(Context context) {
		super(context);
		// The cast requires an Activity context; any other Context throws ClassCastException.
		this.activity = (Activity) context;
		rootView = inflate(context,
				TwUtils.addRInfo("layout", "eltator_login_phonenum"), this);
		initViews();
	}

	private void initViews() {

		agreementView = rootView.findViewById(TwUtils.addRInfo("id", "ilAcceptAgreement"));
		phoneInput = rootView.findViewById(TwUtils.addRInfo("id",
				"eltator_phonenum_input"));
		codeInput = rootView.findViewById(TwUtils.addRInfo("id",
				"eltator_verificationcode_input"));

		sendCodeButton = rootView.findViewById(TwUtils
				.addRInfo("id", "eltator_btn_getverificationcode"));
		phoneLoginButton = rootView.findViewById(TwUtils.addRInfo(
				"id", "eltator_btn_login_phonenum"));

		sendCodeButton.setOnClickListener(this);
		phoneLoginButton.setOnClickListener(this);

		//判断 是否显示协议复选框
		if (TwConnectSDK.getInstance().isCheck() && agreementView != null) {

			agreementCheck = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_accept_agreement"));
			agreementText = rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_accept_agreement"));

			if (agreementText != null) {
				agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				agreementText.getPaint().setAntiAlias(true);
				agreementText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the in-app web page at BaseService.XIEYIHTML.
						getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class).putExtra("url",BaseService.XIEYIHTML));

					}
				});
			}
			agreementView.setVisibility(VISIBLE);
		}
	}

	private void checkPrivacyThenLogin() {
		// Only onConfirm goes on to loginWithCode; cancelling drops this login attempt.
		VerificationDialog checker = new VerificationDialog(activity, new VerificationDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				loginWithCode();
			}

			@Override
			public void onCancel() {
			}
		});
		checker.show();
	}

	private void loginWithCode() {
		// codeResult is set only by a successful send-code request and is never cleared, so later
		// attempts reuse the latest session id.
		if (codeResult != null) {
			LogReportUtils.getDefault().onIntervalReport("90");
			LoadingDialogUtils.showLoading(activity,"登陆中...",true);

			TwHttpUtils.getInstance().postBASE_URL()
					.addDo("check_login_phone_code")
					.addParams("phpsessid",codeResult.getSessionid())
					.addParams("code",codeInput.getText().toString())
					.build().execute(new CallBackAdapter(LoginReturn.class) {
						protected void handleResult(LoginReturn result) {
							// Uses the name and password from the response, not the typed fields,
							// with the remember flag always true. The Activity is
							// TwBaseInfo.gContext, cast.
							LoginController.getInstance().onLoginComplete((Activity) TwBaseInfo.gContext, result.getUname(), result.getPwd(), true, "1", result.getCancel_reset_login(), result.getCancel_reset_msg(), true);
							// A response with reg equal to 1 also sends a registration report for
							// the returned name and uid.
							if (result.getReg() == 1) {
								LogReportUtils.getDefault().onRegisterReport(result.getUname(), result.getUid());
							}
						}
						@Override
						protected void onError(int code, String message) {
							ToastUtils.toastShow(activity,message);
						}
						@Override
						public void onErrorData(int code, String msg, String desc, String status) {
							super.onErrorData(code, msg, desc, status);
							// Calls super first so the base error handling runs, then reports the
							// failure with type 1.
							LogReportUtils.getDefault().onLoginErrorReport(1,code,msg,desc,status);
						}
						@Override
						protected void onNext(BaseData data) {
							handleResult((LoginReturn) data);
						}
					});
		}else {
			ToastUtils.toastShow(activity,"请先获取验证码");
		}
	}


	private void getVerificationCode() {
		LoadingDialogUtils.showLoading(activity,"验证码发送中",true);

		TwHttpUtils.getInstance().postBASE_URL()
				.addDo("get_login_phone_code")
				.addParams("phone",phoneInput.getText().toString())
				.build().execute(new CallBackAdapter(CommentHttpResult.class) {
					protected void handleResult(CommentHttpResult result) {
						// The countdown starts only after the server accepts the request, so a
						// failed send leaves the button ready to press again.
						sendCodeButton.startCountDown();
						codeResult = result;
						ToastUtils.toastShow(activity, "发送验证码成功");
					}
					@Override
					protected void onError(int code, String message) {
						ToastUtils.toastShow(activity, message);
					}
					@Override
					protected void onNext(BaseData data) {
						handleResult((CommentHttpResult) data);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == sendCodeButton) {
			LogReportUtils.getDefault().onIntervalReport("80");
			getVerificationCode();
		} else if (v == phoneLoginButton) {
			// The box is there only when the init answer asks for the agreement (isCheck).
			if (agreementCheck != null && !agreementCheck.isChecked()) {
				ToastUtils.toastShow(activity, "请先阅读并同意用户及隐私协议");
				return;
			}
			// TwConnectSDK decides whether a confirmation dialog comes before the code is checked.
			if(TwConnectSDK.getInstance().isNeedVerification()){
				checkPrivacyThenLogin();
			}else{
				loginWithCode();
			}
		}
	}


}
