/*
 * A login form that signs a user in with an account name and password, and offers a dropdown of
 * saved accounts to pick from. The listener-taking constructors inflate the layout into this view
 * and then run init. init moves legacy saved accounts into the newer storage, binds the views,
 * loads the account list and prefills the most recent account. The list comes either from the
 * caller (reversed in place) or from an asynchronous getuuid request. onClick sends the login
 * request, clears fields, opens the history popup or hands off to the forget-password and register
 * flows. The popup's adapter reads and edits the shared accounts field directly, so picks and
 * deletions show at once.
 */
package com.eltator.gamesdk.eltator1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.ui.LoginController;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.GetUuidBean;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.proguard.ForgetPasswordDialog;
import com.eltator.gamesdk.proguard.LoginSwitchListener;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.LoadingDialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountLoginView3 extends FrameLayout implements View.OnClickListener {

	private final Activity activity;
	private Button loginButton;
	private final View rootView;
	private ImageView clearAccountButton;
	private ImageView clearPasswordButton;
	private ImageView moreAccountButton;
	private TextView registerText;
	private TextView forgetPasswordText;

	private EditText accountInput;
	private EditText passwordInput;
	private CheckBox rememberPasswordCheck;
	private CheckBox autoLoginCheck;

	private List<LoginInfo> oldAccounts;
	private List<LoginInfo> accounts;
	private LinearLayout accountLayout;
	private PopupWindow accountPopup;
	private ListView accountListView;

	private LoginSwitchListener switchListener;
	private AccountHistoryAdapter historyAdapter;

	private GetUuidBean uuidBean;

	/**
	 * Inflates with a null root, so the layout is not attached. init is never called here, so no
	 * views are bound and no listeners are set.
	 */
	public AccountLoginView3(final Activity context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.activity = context;
		rootView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account_tencent"), null);
	}

	public AccountLoginView3(final Activity context,
			LoginSwitchListener switchListener) {
		super(context);
		this.switchListener = switchListener;
		this.activity = context;

		// With this as root, View.inflate attaches the layout as a child and returns this view, so
		// findViewById on rootView searches the whole form.
		rootView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account_tencent"), this);

		init();
	}

	public AccountLoginView3(final Activity context,
			LoginSwitchListener switchListener, List<LoginInfo> accounts) {
		super(context);
		this.switchListener = switchListener;
		this.activity = context;

		rootView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account_tencent"), this);
		// Keeps the caller's list object itself, so the in-place reverse in init and the deletions
		// made from the popup also change the caller's list.
		this.accounts =accounts;
		init();
	}

	/**
	 * findViews must run before any prefill or setListeners, because those touch the bound fields.
	 * The reverse must run before getLastLoginInfo so it sees the final order.
	 */
	private void init() {
		getOldVersionAccount();
		findViews();
		if (accounts != null) {
			Collections.reverse(accounts);
		}
		if(TwConnectSDK.isEltator()){
			LoginInfo lastLoginInfo = LoginInfoUtils.getLastLoginInfo(activity, accounts);
			// 处理最近登录账号
			if (accounts != null && accounts.size() != 0) {
				accountInput.setText(lastLoginInfo.getU());
				passwordInput.setText(lastLoginInfo.getP());
			}
		}else{
			// The request is asynchronous, so accounts still holds its old value until
			// handleResult replaces it.
			loadUuidAccounts();
		}
		setListeners();
		// Runs on both branches with accounts as they are at this moment. On the getuuid path that
		// is still the constructor's list, because the server answer arrives later.
		LoginInfo lastLoginInfo = LoginInfoUtils.getLastLoginInfo(activity, accounts);
		// 处理最近登录账号
		if (accounts != null && accounts.size() != 0) {
			accountInput.setText(lastLoginInfo.getU());
			passwordInput.setText(lastLoginInfo.getP());
		}
	}
	private void loadUuidAccounts() {
		// Posts do=getuuid. The response is parsed as GetUuidBean, and onNext casts it and
		// forwards it to handleResult.
		TwHttpUtils.getInstance().postBASE_URL().addDo("getuuid").build().execute(new CallBackAdapter(GetUuidBean.class){
			protected void handleResult(GetUuidBean result) {
				uuidBean=result;
				if (uuidBean.getData() != null) {
					// Reversed in place before the last login is chosen, matching the ordering
					// applied to a constructor-supplied list.
					Collections.reverse(uuidBean.getData());
				}
				LoginInfo lastLoginInfo = LoginInfoUtils.getLastLoginInfo(TWSDK.getInstance().getApplication(), uuidBean.getData());
				// From here on, the popup and adapter show the server list, because the adapter
				// reads this field on every call.
				accounts=result.getData();
				// 处理最近登录账号
				if (accounts != null && accounts.size() != 0) {
					accountInput.setText(lastLoginInfo.getU());
					passwordInput.setText(lastLoginInfo.getP());
				}
			}

			@Override
			protected void onNext(BaseData data) {
				handleResult((GetUuidBean) data);
			}
		});
	}

	private void findViews() {
		accountInput = rootView.findViewById(TwUtils.addRInfo("id",
				"eltator_account_login_account"));
		passwordInput = rootView.findViewById(TwUtils.addRInfo("id",
				"eltator_account_login_password"));
		rememberPasswordCheck = rootView.findViewById(TwUtils
				.addRInfo("id", "eltator_cb_remember_pad"));
		autoLoginCheck = rootView.findViewById(TwUtils.addRInfo(
				"id", "eltator_cb_auto_login"));

		// Restores the auto-login box from the "isautologin" key (default false), the same key a
		// successful login writes.
		autoLoginCheck.setChecked((Boolean) SPUtils.get(activity, "isautologin", false));

		accountLayout = rootView.findViewById(TwUtils.addRInfo("id",
				"eltator_linearlayout_account"));

		loginButton = rootView
				.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_account"));
		clearAccountButton = rootView
				.findViewById(TwUtils.addRInfo("id", "eltator_login_del_account"));
		clearPasswordButton = rootView.findViewById(TwUtils
				.addRInfo("id", "eltator_login_del_password"));
		moreAccountButton = rootView
				.findViewById(TwUtils.addRInfo("id", "eltator_account_login_more"));
		forgetPasswordText = rootView
				.findViewById(TwUtils.addRInfo("id", "eltator_login_forget_password"));
		registerText = rootView.findViewById(TwUtils.addRInfo("id",
				"eltator_login_regaccount"));
	}

	private void setListeners() {
		loginButton.setOnClickListener(this);
		clearAccountButton.setOnClickListener(this);
		clearPasswordButton.setOnClickListener(this);
		moreAccountButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		// Any focus change closes the popup. Gaining focus shows the clear button only if the
		// field already has text, and losing focus always hides it.
		accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String input = accountInput.getText().toString();
				dismissPopup();
				//点击框输入判断是否显示清除按钮
				if (hasFocus) {
					if (input != null && !input.equals("")) {
						clearAccountButton.setVisibility(View.VISIBLE);
					}
				} else {
					clearAccountButton.setVisibility(View.GONE);
				}
			}

		});
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String input = passwordInput.getText().toString();
				dismissPopup();
				//点击框输入判断是否显示清除按钮
				if (hasFocus) {
					if (input != null && !input.equals("")) {
						clearPasswordButton.setVisibility(View.VISIBLE);
					}
				} else {
					clearPasswordButton.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * Nulling the field makes the next toggle build a new PopupWindow sized to the current row.
	 * The adapter and ListView are reused.
	 */
	private void dismissPopup() {
		if (accountPopup != null && accountPopup.isShowing()) {
			accountPopup.dismiss();
			accountPopup = null;
		}
	}

	/**
	 * 获取旧版本用户信息，并转存到新的账号存储中
	 */
	private void getOldVersionAccount() {
		oldAccounts = new ArrayList<LoginInfo>();
		String loginInfoStr = TwUtils.getStringKeyForValue(activity,"eltator_info");
		// 先判断旧用户记录是否为空，再往下执行
		if (!TextUtils.isEmpty(loginInfoStr)) {
			oldAccounts = TwUtils.getLoginInfo(activity, loginInfoStr);
			if (oldAccounts != null && oldAccounts.size() > 0) {
				for (int i = 0; i < oldAccounts.size(); i++) {
					 Log.i("eltator", oldAccounts.get(i).getU());
					LoginInfoUtils.addLoginInfoToSDCard(activity, oldAccounts.get(i).getU(), oldAccounts.get(i).getP(),true);
				}
			}
			TwUtils.setSharePreferences(activity, "eltator_info",null);
		}
	}

	/**
	 * Does nothing when there are no saved accounts. The first call builds the popup, and later
	 * calls toggle the same popup between shown and dismissed.
	 */
	protected void toggleHistoryPopup() {
		if (accounts == null || accounts.size() < 1) {
			return;
		}

		if (accountPopup == null) {
			//没有列表则生成一个列表
			if (historyAdapter == null) {
				historyAdapter = new AccountHistoryAdapter();
				accountListView = new ListView(activity);
				accountListView.setFooterDividersEnabled(true);
				accountListView.setHeaderDividersEnabled(true);
				// The empty header and footer views make the ListView draw dividers above the
				// first row and below the last.
				accountListView.addHeaderView(new View(activity));
				accountListView.addFooterView(new View(activity));

				accountListView.setDivider(activity.getResources().getDrawable(
						TwUtils.addRInfo("drawable", "eltator_divider")));
				accountListView.setAdapter(historyAdapter);
			}
			//创建一个PopuWidow对象
			accountPopup = new PopupWindow(accountListView,
					accountLayout.getWidth(),(int)(accountLayout.getHeight()*3.5));

			// Focusable, touchable outside and given a background drawable, so a tap outside
			// dismisses it.
			accountPopup.setOutsideTouchable(true);
			// 设置透明背景
			ColorDrawable dw=new ColorDrawable(Color.TRANSPARENT);
			accountPopup.setFocusable(true);
			accountPopup.setBackgroundDrawable(dw);
			//显示PopupWindow
			accountPopup.showAsDropDown(accountLayout);

		} else {
			if (accountPopup.isShowing()) {
				accountPopup.dismiss();
			} else {
				accountPopup.showAsDropDown(accountLayout);
			}


		}
	}

	@Override
	public void onClick(View v) {
		// The loading dialog is hidden in onError.
		if (v == loginButton) {
			LoadingDialogUtils.showLoading(activity,"登陆中...",true);
			final String account = accountInput.getText().toString();
			final String password = passwordInput.getText().toString();
			int type=1 ;
			// A password of exactly 32 characters is sent with type 2, and any other length with
			// type 1.
			if(password.length()==32){
				type=2;
			}

			TwHttpUtils.getInstance().postBASE_URL()
					.addDo("login")
					.addParams("uname",account)
					.addParams("pwd",password)
					.addParams("type",type+"")
					.build().execute(new CallBackAdapter(LoginReturn.class) {
				protected void handleResult(LoginReturn result) {
					// The checkbox choices are stored only after a successful login, so a failed
					// attempt leaves the saved preferences unchanged.
					SPUtils.put(activity, "isautologin", autoLoginCheck.isChecked());
					SPUtils.put(activity, "savepsd", rememberPasswordCheck.isChecked());

					// Passes the typed account and password, the remember flag and the server's
					// cancel-reset fields on to LoginController, which completes the login.
					LoginController.getInstance().onLoginComplete(activity, account, password, rememberPasswordCheck.isChecked(),"1",result.getCancel_reset_login(),result.getCancel_reset_msg(),true);
				}
				@Override
				protected void onError(int code, String message) {
					LoadingDialogUtils.hideLoading();
					ToastUtils.toastShow(getContext(), message);
				}

				@Override
				public void onErrorData(int code, String msg, String desc, String status) {
					// Calls super first so the base error handling still runs, then sends a
					// login-error report with type 1.
					super.onErrorData(code, msg, desc, status);
					LogReportUtils.getDefault().onLoginErrorReport(1,code,msg,desc,status);
				}

				@Override
				protected void onNext(BaseData data) {
					handleResult((LoginReturn) data);
				}
			});
		} else if (v == clearAccountButton) {
			// Clearing the account also clears the password, since the password belongs to that
			// account.
			accountInput.setText("");
			passwordInput.setText("");
			clearAccountButton.setVisibility(View.GONE);

		} else if (v == moreAccountButton) {
			toggleHistoryPopup();
		} else if (v == clearPasswordButton) {
			passwordInput.setText("");
			clearPasswordButton.setVisibility(View.GONE);

		} else if (v == forgetPasswordText) {
			ForgetPasswordDialog dialog = new ForgetPasswordDialog();
			dialog.show(activity.getFragmentManager(), "twForgetPsdDialog");
		} else if (v == registerText) {
			switchListener.switchToRegister();
		}

	}

	/**
	 * Every method reads the outer accounts field, so a replaced list or removed entries appear
	 * after notifyDataSetChanged.
	 */
	class AccountHistoryAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public AccountHistoryAdapter() {
			this.inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// After the last entry is deleted, the refresh calls getCount, which sees a size of 0
			// and closes the open popup.
			if(accounts.size()==0&&accountPopup!=null&&accountPopup.isShowing()){
				accountPopup.dismiss();
			}
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read accounts by position directly, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// These values are captured for this binding's click listeners. A recycled row gets
			// new listeners each time getView runs.
			final String name = accounts.get(position).getU();
			final String password = accounts.get(position).getP();
			accounts.get(position).isS();

			View selectView;
			final AccountItemHolder holder;

			// A new row is inflated only when there is no view to recycle. Its child views are
			// cached in a holder stored as the tag.
			if (convertView == null) {
				selectView = inflater.inflate(TwUtils.addRInfo("layout",
						"eltator_login_history_popup"), null);
				holder = new AccountItemHolder();

				holder.accountText = selectView
						.findViewById(TwUtils.addRInfo("id", "eltator_history_account"));
				holder.selectIcon = selectView.findViewById(TwUtils
						.addRInfo("id", "eltator_account_is_select"));
				holder.deleteButton = selectView.findViewById(TwUtils
						.addRInfo("id", "eltator_iv_del_account"));

				selectView.setTag(holder);

			} else {
				selectView = convertView;
				holder = (AccountItemHolder) convertView.getTag();
			}

			if (holder != null) {

				selectView.setId(position);
				holder.setViewIds(position);
				Log.i("eltator", "name : "+name);
				holder.accountText.setText(accounts.get(position).getU());

				// The check icon marks only the account whose name currently matches the account
				// field.
				if (name.equals(accountInput.getText().toString())) {
					holder.selectIcon.setVisibility(View.VISIBLE);

				} else {
					holder.selectIcon.setVisibility(View.GONE);
				}
				holder.accountText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses the popup without nulling it, so the next toggle shows the
						// same popup again.
						accountPopup.dismiss();
						accountInput.setText(name);
						passwordInput.setText(password);
						// When TwConnectSDK.isEltator() is true, the chosen account is deleted
						// from storage and stored again with the remember flag. Its in-memory
						// password is updated at the first entry with the same name.
						if(TwConnectSDK.isEltator()){
							LoginInfoUtils.delAccountFromSDCard(activity.getApplication(), name);
							LoginInfoUtils.addLoginInfoToSDCard(getContext(), name, password,true);
							if(accounts!=null){
								for (int i =0;i<accounts.size();i++){
									if(accounts.get(i).getU().equals(name)){
										accounts.get(i).setP(password);
										break;
									}
								}
							}
						}
						historyAdapter.notifyDataSetChanged();
					}
				});
				// The delete button is shown only when TwConnectSDK.isEltator() is true.
				if(!TwConnectSDK.isEltator()){
					holder.deleteButton.setVisibility(View.GONE);

				}else {
					holder.deleteButton.setVisibility(View.VISIBLE);

				}
				holder.deleteButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the account from storage and the first in-memory entry with the
						// same name. If that account is in the field (compared after trimming),
						// both inputs are cleared.
						if(TwConnectSDK.isEltator()){
							LoginInfoUtils.delAccountFromSDCard(activity.getApplication(), name);
							if(accounts!=null){
								for (int i =0;i<accounts.size();i++){
									if(accounts.get(i).getU().equals(name)){
										accounts.remove(i);
										break;
									}
								}
							}

						}
						if(name.equals(accountInput.getText().toString().trim())){
							accountInput.setText("");
							passwordInput.setText("");
						}
						notifyDataSetChanged();
					}
				});
			}
			return selectView;
		}

		class AccountItemHolder {
			TextView accountText;
			ImageView selectIcon;
			ImageView deleteButton;

			/**
			 * Gives the row's children the row position as their view id.
			 */
			void setViewIds(int position) {
				accountText.setId(position);
				selectIcon.setId(position);
				deleteButton.setId(position);
			}
		}

	}

}
