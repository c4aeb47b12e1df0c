/*
 * Shows the account-and-password login panel and fills it with a remembered account. Construction
 * runs in a fixed order: accounts kept under the legacy "eltator_info" preference are copied into
 * the account store, the views are bound, the fields are filled, and only then are listeners
 * attached. The fields are filled from the list passed to the constructor on Eltator builds
 * without the YYB guide; every other build fetches the list with the "getuuid" request. The
 * `accounts` list is shared by reference with the history popup's adapter, so deleting or picking
 * a row changes both the account store and the list the popup shows.
 */
package com.eltator.gamesdk.eltator1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.com.CommonAdapter;
import com.eltator.gamesdk.com.ViewHolder;
import com.eltator.ui.VerificationDialog;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.GetUuidBean;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.proguard.ForgetPasswordDialog;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.LoadingDialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountLoginView extends FrameLayout implements View.OnClickListener {
  
  
  private final View rootView;
  private EditText accountEdit;
  private EditText passwordEdit;
  private CheckBox rememberPasswordBox;
  private CheckBox autoLoginBox;
  private LinearLayout accountLayout;
  private Button loginButton;
  private ListView historyListView;
  private ImageView clearAccountButton;
  private ImageView clearPasswordButton;
  private ImageView moreAccountButton;
  private PopupWindow historyPopup;
  /**
   * History list shown in the popup. It comes from the constructor or the server response, and the
   * popup's row handlers change it in place.
   */
  private List<LoginInfo> accounts;
  /**
   * Entries read from the legacy preference; they are used only while they are being copied.
   */
  private List<LoginInfo> oldAccounts;
  private TextView forgetPasswordView;
  private CommonAdapter<LoginInfo> historyAdapter;
   /**
    * Latest "getuuid" response. Its data list is reversed in place and becomes `accounts`.
    */
   private GetUuidBean uuidBean;

  private Activity activity;

  private LinearLayout checkboxLayout;
  private CheckBox showPasswordBox;

  /**
   * Stays null unless bindViews takes the agreement branch; onClick reads null as "no agreement
   * needed".
   */
  private CheckBox acceptAgreementBox;
  private TextView agreementTextView;
  private View agreementView;
  public AccountLoginView(Activity context) {
    super(context);
    this.activity = context;
    this.activity=context;
    // Inflating with this view as the root attaches the layout as a child and returns this view,
    // so rootView is the panel itself.
    rootView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account"), this);
    init();
  }

  public AccountLoginView(Activity context, AttributeSet attrs) {
    super(context, attrs);
    this.activity = context;
    rootView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account"), null);
  }




  public AccountLoginView(Activity context, List<LoginInfo> accounts) {
    super(context);
    this.activity=context;
    this.activity=context;
    rootView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account"), this);
    // Must be set before init(), because autoFillLastAccount reads it.
    this.accounts = accounts;
   init();
  }

  /**
   * Read from manifest metadata in init. When true, the list always comes from the server, the
   * per-row delete icon is hidden, and row icons depend on getIs_yyb().
   */
  private boolean isYybGuide = false;
  /**
   * bindViews must run before either fill path, because both write into the EditTexts; the server
   * path writes later, from its callback.
   */
  private void init() {
    isYybGuide = TWHttpUtils.getBooleanFromMetaData(activity, "IS_YYB_GUIDE");
    getOldVersionAccount();
    bindViews();

    if (TwConnectSDK.isEltator()) {

      if (isYybGuide) {
        fetchAccountsFromServer();
      } else {
        autoFillLastAccount();
      }

    } else {
      fetchAccountsFromServer();

    }

    bindListeners();
  }

  /**
   * Reverses `accounts` in place, so the popup shows the same order; for example [a, b, c] becomes
   * [c, b, a]. LoginInfoUtils then picks the entry to prefill. Does nothing when the list is null
   * or empty.
   */
  private void autoFillLastAccount() {
    if (accounts != null && accounts.size() != 0) {
      Collections.reverse(accounts);
      final LoginInfo lastLoginInfo = LoginInfoUtils.getLastLoginInfo(TWSDK.getInstance().getApplication(),accounts);
       // The text is written during the first layout pass. The listener then removes itself, so
       // later layouts do not overwrite what the user types.
       passwordEdit.getViewTreeObserver()
          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              accountEdit.setText(lastLoginInfo.getU());
              passwordEdit.setText(lastLoginInfo.getP());
              // removeOnGlobalLayoutListener exists only from API 16; older platforms use the
              // deprecated name.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                passwordEdit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              } else {
                passwordEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              }
            }
          });
    }
  }


  /**
   * Posts the "getuuid" action. The adapter is given GetUuidBean.class, which is why onNext can
   * cast the result.
   */
  private void fetchAccountsFromServer() {
    TwHttpUtils.getInstance().postBASE_URL().addDo("getuuid").build().execute(
       new CallBackAdapter(GetUuidBean.class) {

          @Override protected void onNext(BaseData baseData) {

              handleResponse((GetUuidBean) baseData);

          }


          protected void handleResponse(final GetUuidBean uuidBean) {
              AccountLoginView.this.uuidBean = uuidBean;
              if (uuidBean.getData() != null) {
                  // Reverses the server list in place; that same list object becomes `accounts`
                  // below.
                  Collections.reverse(AccountLoginView.this.uuidBean.getData());
              }

              final LoginInfo lastLoginInfo = LoginInfoUtils.getLastLoginInfo(TWSDK.getInstance().getApplication(), AccountLoginView.this.uuidBean.getData());
              AccountLoginView.this.accounts = uuidBean.getData();
              // A null or empty list leaves both fields as they were.
              if (accounts != null && accounts.size() != 0) {
                  accountEdit.setText(lastLoginInfo.getU());
                  passwordEdit.setText(lastLoginInfo.getP());
              }
          }
      }
    );
  }




  /**
   * Resource ids are looked up by name through TwUtils.addRInfo. The auto-login box is restored
   * from the "isautologin" preference, which defaults to false.
   */
  private void bindViews() {
    accountEdit = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
    passwordEdit = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));
    rememberPasswordBox = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_remember_pad"));
    autoLoginBox = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_auto_login"));
    autoLoginBox.setChecked((boolean) SPUtils.get(activity,"isautologin",false));
    accountLayout = rootView.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_account"));
    loginButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_account"));
    clearAccountButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_login_del_account"));
    clearPasswordButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_login_del_password"));
    moreAccountButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_more"));
    forgetPasswordView = rootView.findViewById(TwUtils.addRInfo("id", "eltator_login_forget_password"));




    checkboxLayout = rootView.findViewById(TwUtils.addRInfo("id","eltator_linearlayout_checkbox_login"));
    agreementView=rootView.findViewById(TwUtils.addRInfo("id","ilAcceptAgreement"));

    showPasswordBox = rootView.findViewById(TwUtils.addRInfo("id","eltator_login_show_password"));
    showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
          // 显示密码
          passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }else{
          // 隐藏密码
          passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // 切换后将EditText光标置于末尾
        passwordEdit.setSelection(passwordEdit.getText().length());
      }
    });
    //屏蔽将记住密码和自动登陆按钮
    if (TwConnectSDK.getInstance().isCheck()&&agreementView!=null){
      // Runs only when isCheck() is true and the layout contains the agreement view. Otherwise the
      // agreement box is never bound and login is not gated on it.
      rememberPasswordBox.setVisibility(View.GONE);
      autoLoginBox.setVisibility(View.GONE);
      acceptAgreementBox = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_accept_agreement"));
      agreementTextView = rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_accept_agreement"));
      if (null != agreementTextView) {
        agreementTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        agreementTextView.getPaint().setAntiAlias(true);//抗锯齿
        agreementTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Opens the agreement page from BaseService.XIEYIHTML in the shared web activity, with
            // directLoad set.
            getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class)
              .putExtra("directLoad", true)
              .putExtra("url", BaseService.XIEYIHTML));
          }
        });
      }
    }
  }

  /**
   * All five clickable views go to the single onClick below, which tells them apart by identity.
   */
  private void bindListeners() {
    loginButton.setOnClickListener(this);
    clearAccountButton.setOnClickListener(this);
    clearPasswordButton.setOnClickListener(this);
    moreAccountButton.setOnClickListener(this);
    forgetPasswordView.setOnClickListener(this);

    accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

      @Override public void onFocusChange(View v, boolean hasFocus) {
        String name = accountEdit.getText().toString();
        // Any focus change on the account field closes the history popup.
        dismissHistoryPopup();

        if (hasFocus) {
          if (name == null || name.equals("")) {

          } else {
            clearAccountButton.setVisibility(VISIBLE);
          }
        } else {
          // Losing focus always hides the clear button. Gaining focus shows it only when the field
          // has text.
          clearAccountButton.setVisibility(GONE);
        }
      }
    });

    passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

      @Override public void onFocusChange(View v, boolean hasFocus) {
        String password = passwordEdit.getText().toString();
        dismissHistoryPopup();

        if (hasFocus) {
          if (password == null || password.equals("")) {

          } else {
            clearPasswordButton.setVisibility(VISIBLE);
          }
        } else {
          clearPasswordButton.setVisibility(GONE);
        }
      }
    });
    // setText also fires this watcher, so the clear button follows programmatic fills as well as
    // typing.
    passwordEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 当前EditText有输入时显示清除按钮，无输入时隐藏清除按钮
        if (TextUtils.isEmpty(s)) {
          clearPasswordButton.setVisibility(View.GONE);
        } else {
          clearPasswordButton.setVisibility(View.VISIBLE);
        }

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  /**
   * Copies every legacy entry into the account store with the flag true. It then writes null to
   * the preference, so the copy happens only once.
   */
  private void getOldVersionAccount() {
    oldAccounts = new ArrayList<>();
    String userInfo = TwUtils.getStringKeyForValue(activity, "eltator_info");
    LogUtil.i("getOldVersionAccount--");
    if (!TextUtils.isEmpty(userInfo)) {
      oldAccounts = TwUtils.getLoginInfo(activity, userInfo);
      if (oldAccounts != null && oldAccounts.size() > 0) {
        for (int i = 0; i < oldAccounts.size(); i++) {
          LogUtil.i(oldAccounts.get(i).getU());
          LoginInfoUtils.addLoginInfoToSDCard(activity,
             oldAccounts.get(i).getU(), oldAccounts.get(i).getP(), true);
        }
      }
      //清楚旧版本lib包中的数据
      TwUtils.setSharePreferences(activity, "eltator_info", null);
    }
  }

  /**
   * Dropping the reference makes the next toggle build a new popup sized from the current account
   * row.
   */
  private void dismissHistoryPopup() {
    if (historyPopup != null && historyPopup.isShowing()) {
      historyPopup.dismiss();
      historyPopup = null;
    }
  }

  /**
   * login() runs only on confirm; cancel leaves the form unchanged.
   */
  private void startVerifiedLogin() {
    VerificationDialog checker = new VerificationDialog(activity, new VerificationDialog.ConfirmListener() {
      @Override
      public void onConfirm() {
        login();
      }

      @Override
      public void onCancel() { }
    });
    checker.show();
  }

  private void login() {
    LogReportUtils.getDefault().onIntervalReport("90");
    LoadingDialogUtils.show(activity,"登陆中...",true);
    String username = accountEdit.getText().toString();
    int length = passwordEdit.getText().toString().length();
  }

  /**
   * historyAdapter must already exist, so this is only called after initHistoryList.
   */
  private void refreshHistoryList() {
    historyAdapter.setData(accounts);
  }

  /**
   * Does nothing when there are no accounts. The first call builds the popup at the account row's
   * width and 3.5 times its height; for example, a 120 px row gives a 420 px popup.
   */
  protected void toggleHistoryPopup() {
    if (accounts == null || accounts.size() < 1) {

    } else {


      if (historyPopup == null) {
        initHistoryList();
        refreshHistoryList();
        LogUtil.i("pop == null");
        historyPopup = new PopupWindow(historyListView, accountLayout.getWidth(),
            (int) (accountLayout.getHeight() * 3.5));
        historyPopup.setOutsideTouchable(true);
        // The transparent background is set together with the outside-touchable and focusable
        // flags so that a touch outside the popup dismisses it.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        historyPopup.setFocusable(true);
        historyPopup.setBackgroundDrawable(dw);
        historyPopup.showAsDropDown(accountLayout);
      } else {
        // Later calls reuse the same popup, which keeps the size it was built with, and only show
        // or hide it.
        if (historyPopup.isShowing()) {
          LogUtil.i("isShow");
          historyPopup.dismiss();
        } else {
          LogUtil.i("!isShow");
          historyPopup.showAsDropDown(accountLayout);
        }
      }
    }
  }

  /**
   * Returns at once if the adapter already exists, so the list view and adapter are built once.
   */
  public void initHistoryList() {
    if (historyAdapter != null) {
      return;
    }
    historyAdapter = new CommonAdapter<LoginInfo>(activity,
        TwUtils.addRInfo("layout", "eltator_login_history_popup")) {
      @Override public void convert(ViewHolder viewHolder, final LoginInfo s, int position, View convertView) {
        final String account = s.getU();
        final String password = s.getP();
        // The check mark marks the row whose account equals the account field's current text.
        viewHolder.setVisible(TwUtils.addRInfo("id", "eltator_account_is_select"),
            account.equals(accountEdit.getText().toString()));

        viewHolder.setText(TwUtils.addRInfo("id", "eltator_history_account"), account);
        viewHolder.setVisible(TwUtils.addRInfo("id", "eltator_iv_del_account"),
                TwConnectSDK.isEltator()  && !isYybGuide
            );
        if (isYybGuide) {
          if (1 == s.getIs_yyb()) {
            viewHolder.setImageResource(TwUtils.addRInfo("id", "eltator_iv_account"),
                TwUtils.addRInfo("drawable", "eltator_ic_account_yyb"));
          } else {
            viewHolder.setImageResource(TwUtils.addRInfo("id", "eltator_iv_account"),
                TwUtils.addRInfo("drawable", "eltator_user"));
          }
        }


        viewHolder.setOnClickListener(TwUtils.addRInfo("id", "eltator_iv_del_account"),
            new OnClickListener() {

              @Override public void onClick(View v) {
                // On Eltator builds the account is deleted from the store, and its first match is
                // removed from `accounts`.
                if (TwConnectSDK.isEltator() ) {
                  LoginInfoUtils.delAccountFromSDCard(activity.getApplication(), account);
                  if (accounts != null) {
                    for (int i = 0; i < accounts.size(); i++) {
                      if (accounts.get(i).getU().equals(account)) {
                        accounts.remove(i);
                        break;
                      }
                    }
                  }
                }

                // Compares against the trimmed field text. If the deleted account is the one
                // shown, both fields are cleared.
                if (account.equals(accountEdit.getText().toString().trim())) {
                  accountEdit.setText("");
                  passwordEdit.setText("");
                }
                refreshHistoryList();
              }
            });
        viewHolder.setOnClickListener(TwUtils.addRInfo("id", "eltator_history_account"), new OnClickListener() {

          @Override public void onClick(View v) {
            // The popup is only dismissed, not released, so the next toggle shows it again.
            historyPopup.dismiss();
            accountEdit.setText(account);
            passwordEdit.setText(password);
            if (TwConnectSDK.isEltator() && !isYybGuide) {
              // Deletes this account from the store, then saves it again with its password. The
              // in-memory entry's password is updated to match.
              LoginInfoUtils.delAccountFromSDCard(activity.getApplication(), account);
              LoginInfoUtils.addLoginInfoToSDCard(getContext(), account, password, true);
              //保证其他账户数据不变
              if (accounts != null) {

                for (int i = 0; i < accounts.size(); i++) {
                  if (accounts.get(i).getU().equals(account)) {
                    accounts.get(i).setP(password);
                    break;
                  }
                }
              }
            }
            // Redraws the rows so the check mark follows the newly selected account.
            notifyDataSetChanged();
          }
        });
      }
    };
    // Empty header and footer views, with header and footer dividers enabled, put a divider above
    // the first row and below the last.
    historyListView = new ListView(activity);
    historyListView.setFooterDividersEnabled(true);
    historyListView.setHeaderDividersEnabled(true);
    historyListView.addHeaderView(new View(activity));
    historyListView.addFooterView(new View(activity));
    historyListView.setDivider(activity.getResources()
      .getDrawable(TwUtils.addRInfo("drawable", "eltator_divider")));
    historyListView.setAdapter(historyAdapter);
  }

  @Override public void onClick(View v) {
    if (v == loginButton) {
      // The box is there only when the init answer asks for the agreement (isCheck).
      if (acceptAgreementBox != null && !acceptAgreementBox.isChecked()) {
        ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
        return;
      }
      // When verification is required, login waits for the dialog's confirm.
      if (TwConnectSDK.getInstance().isNeedVerification()) {
        startVerifiedLogin();
      } else {
        login();
      }
    } else if (v == clearAccountButton) {
      // Clearing the account also clears its password, so a password is never left without its
      // account.
      accountEdit.setText("");
      passwordEdit.setText("");
      clearAccountButton.setVisibility(GONE);
    } else if (v == moreAccountButton) {
      toggleHistoryPopup();
    } else if (v == clearPasswordButton) {
      passwordEdit.setText("");
      clearPasswordButton.setVisibility(GONE);
    } else if (v == forgetPasswordView) {
      LogReportUtils.getDefault().onIntervalReport("110");
      // Reports event "110", then shows the forget-password dialog through the framework fragment
      // manager under the tag "twForgetPsdDialog".
      new ForgetPasswordDialog().show(activity.getFragmentManager(),"twForgetPsdDialog");
    }
  }
}
