/*
 * Shows an account-and-password login form inside a FrameLayout, fills it from saved preferences
 * or a server-supplied account list, and submits the entered credentials as a login request. The
 * Activity constructor inflates the layout and calls initViews, which binds views and listeners
 * and then starts the account fetch. The fetch callback stores the list in accountList, which
 * togglePopup and the nested AccountHistoryAdapter later read to show a dropdown of past accounts.
 * Picking a row copies its credentials into the inputs, and a successful login writes checkbox
 * states and credentials to preferences before handing off to LoginController.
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

import com.eltator.ui.LoginController;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.GetUuidBean;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.proguard.ForgetPasswordDialog;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.LoadingDialogUtils;

import java.util.List;

/**
 * Handles all of its own button clicks in onClick, which compares the clicked view against the
 * stored view fields.
 */
public class AccountLoginView2 extends FrameLayout implements View.OnClickListener {

    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private ImageView clearAccountButton, clearPasswordButton;
    private LinearLayout accountLayout;
    private AccountHistoryAdapter historyAdapter;
    private PopupWindow popupWindow;
    private ListView historyListView;
    private ImageView moreButton;
    private Activity activity;
    /**
     * Root of the inflated layout; every view lookup in initViews searches from here.
     */
    private final View rootView;
    private CheckBox rememberPasswordBox, autoLoginBox;
    private TextView forgetPasswordView;
    /**
     * Holds the last getuuid response; accountList is taken from its data and is read by both
     * togglePopup and the adapter, and the adapter may cut it down to its first five entries.
     */
    private GetUuidBean uuidBean;
    private List<LoginInfo> accountList;

    /**
     * Inflates the layout attached to this view, then initViews binds views and starts the account
     * fetch; initViews must come after inflation because it looks up ids under rootView.
     */
    public AccountLoginView2(Activity activity) {
        super(activity);

        this.activity = activity;

        rootView = inflate(activity, TwUtils.addRInfo("layout", "eltator_login_account_qudao"), this);

        initViews();
    }


    public AccountLoginView2(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        rootView = inflate(activity, TwUtils.addRInfo("layout", "eltator_login_account_qudao"), null);
    }

    /**
     * Ids are resolved by name through TwUtils.addRInfo, so the layout must contain views with
     * exactly these names.
     */
    private void initViews() {
        accountInput = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
        passwordInput = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));
        rememberPasswordBox = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_remember_pad"));
        autoLoginBox = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_auto_login"));
        accountLayout = rootView.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_account"));
        loginButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_account"));
        clearAccountButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_login_del_account"));
        clearPasswordButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_login_del_password"));
        moreButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_more"));
        forgetPasswordView = rootView.findViewById(TwUtils.addRInfo("id", "eltator_login_forget_password"));

        loginButton.setOnClickListener(this);
        clearAccountButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);

        // Any focus change closes the history dropdown; the clear button appears only when the
        // field gains focus with text already in it, and hides whenever the field loses focus.
        accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String userName = accountInput.getText().toString();
                dismissPopup();
                if (hasFocus) {
                    if (userName == null || userName.equals("")) {

                    } else {
                        clearAccountButton.setVisibility(VISIBLE);
                    }
                } else {
                    clearAccountButton.setVisibility(GONE);
                }
            }
        });

        // Same rule for the password field and its clear button.
        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = passwordInput.getText().toString();
                dismissPopup();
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

        // Started last, so every input the callback fills is already bound.
        requestAccounts();


    }

    /**
     * Posts the getuuid action and, on success, keeps the returned account list and prefills the
     * form from it or from preferences.
     */
    private void requestAccounts() {
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("getuuid")
                .build()
                .execute(new CallBackAdapter(GetUuidBean.class) {

                    @Override
                    protected void onNext(BaseData baseData) {
                        handleUuid((GetUuidBean) baseData);
                    }

                    protected void handleUuid(GetUuidBean data) {
                        uuidBean = data;
                        accountList = uuidBean.getData();

                        // A saved account name wins over the server list; only when no name is
                        // saved does the first server entry fill the inputs.
                        if (!TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_account"))) {
                            accountInput.setText(TwUtils.getStringKeyForValue(activity, "eltator_account"));
                            Log.e("eltator", "(boolean) SPUtils.get(mActivity, SPUtils.SAVEPSD, false) : " + ((boolean) SPUtils.get(activity, "savepsd", true)));
                            // savepsd defaults to true, so when it was never written the saved
                            // password is filled in.
                            if (((boolean) SPUtils.get(activity, "savepsd", true))) {
                                passwordInput.setText(TwUtils.getStringKeyForValue(activity, "eltator_password"));
                            } else {
                                passwordInput.setText("");
                            }

                        } else {
                            // A null or empty list leaves both inputs untouched.
                            if ((accountList != null && accountList.size() > 0)) {
                                accountInput.setText(accountList.get(0).getU());
                                Log.e("eltator", "(boolean) SPUtils.get(mActivity, SPUtils.SAVEPSD, false) : " + ((boolean) SPUtils.get(activity, "savepsd", true)));
                                if (((boolean) SPUtils.get(activity, "savepsd", true))) {
                                    passwordInput.setText(accountList.get(0).getP());
                                } else {
                                    passwordInput.setText("");
                                }
                            }

                        }


                    }
                });
    }


    /**
     * Sets popupWindow to null after dismissing, so the next togglePopup builds a fresh window
     * around the reused list view.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Does nothing until at least one account is loaded. The first call builds the adapter and
     * list view once; later calls either create a new window after dismissPopup cleared it, or
     * flip the existing window between shown and hidden.
     */
    protected void togglePopup() {
        if (accountList == null || accountList.size() < 1) {
            return;
        }
        if (popupWindow == null) {
            if (historyAdapter == null) {
                historyAdapter = new AccountHistoryAdapter();
                historyListView = new ListView(activity);
                if (historyListView != null) {
                    historyListView.setVerticalFadingEdgeEnabled(false);
                    historyListView.setHorizontalFadingEdgeEnabled(false);
                }
                historyListView.setFooterDividersEnabled(true);
                historyListView.setHeaderDividersEnabled(true);
                // Empty header and footer views, with their dividers enabled, draw a divider above
                // the first row and below the last.
                historyListView.addHeaderView(new View(activity));
                historyListView.addFooterView(new View(activity));
                historyListView.setDivider(activity.getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_divider")));
                historyListView.setAdapter(historyAdapter);
            }
            // The popup matches the account row's width and is 3.5 rows tall: a 100px-high row
            // gives a 350px popup. Sizes are read when the window is built, so a row not yet laid
            // out gives zero.
            popupWindow = new PopupWindow(historyListView, accountLayout.getWidth(),
                    (int) (accountLayout.getHeight() * 3.5));

            // A non-null background with outside touch enabled lets a tap outside close the popup;
            // focusable lets it receive touch and key input.
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.showAsDropDown(accountLayout);
        } else {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(accountLayout);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {

            LoadingDialogUtils.show(activity, "登陆中...", true);

            // Both values are captured as finals so the callback stores exactly what was sent.
            final String accountName = accountInput.getText().toString();
            final String password = passwordInput.getText().toString();
            // Type 1 sends the password as typed.
            int type = 1;


            // a 32-character password is sent as an already hashed value
            if (password.length() == 32) {
                type = 2;
            }

            TwHttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("login")
                    .addParams("uname", accountName)
                    .addParams("pwd", password)
                    .addParams("type", "" + type)
                    .build()
                    .execute(new CallBackAdapter(LoginReturn.class) {
                        // On failure the loading dialog is closed and the server message is shown
                        // as a toast.
                        @Override
                        protected void onError(int errorCode, String msgError) {
                            LoadingDialogUtils.dismiss();
                            ToastUtils.toastShow(getContext(), msgError);
                        }

                        @Override
                        protected void onNext(BaseData baseData) {
                            handleLogin((LoginReturn) baseData);
                        }

                        // Stores the auto-login and remember-password choices and the account name
                        // before calling LoginController; the password is stored only when
                        // remember is checked and is otherwise replaced by an empty string, so a
                        // later prefill shows nothing.
                        protected void handleLogin(final LoginReturn data) {
                            SPUtils.put(activity, "isautologin", autoLoginBox.isChecked());
                            SPUtils.put(activity, "savepsd", rememberPasswordBox.isChecked());
                            TwUtils.setSharePreferences(activity, "eltator_account", accountName);

                            if (rememberPasswordBox.isChecked()) {
                                TwUtils.setSharePreferences(activity, "eltator_password", password);
                            } else {
                                TwUtils.setSharePreferences(activity, "eltator_password", "");
                            }


//                            登录成功后执行登录回调
                            LoginController.getInstance().onLoginComplete(activity, accountName, password, rememberPasswordBox.isChecked(), TwBaseInfo.gChannelId, data.getCancel_reset_login(), data.getCancel_reset_msg(), true);


                        }
                    });

        } else if (v == clearAccountButton) {
            // Clearing the account also clears the password, since the two are filled together.
            accountInput.setText("");
            passwordInput.setText("");
            clearAccountButton.setVisibility(GONE);
        } else if (v == moreButton) {
            togglePopup();
        } else if (v == clearPasswordButton) {
            passwordInput.setText("");
            clearPasswordButton.setVisibility(GONE);
        } else if (v == forgetPasswordView) {
            // The second argument is the fragment manager tag for the dialog.
            new ForgetPasswordDialog().show(activity.getFragmentManager(), "twForgetPsdDialog");
        }
    }

    /**
     * Feeds the dropdown from accountList by position; rows read the list directly, so getItem is
     * not used for data.
     */
    class AccountHistoryAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public AccountHistoryAdapter() {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Caps the list at five by replacing accountList with a subList view of its first five
            // entries, which also changes what togglePopup sees afterwards. If the list is empty
            // while the popup is showing, the popup is closed.
            if (accountList.size() > 5) {
                accountList = accountList.subList(0, 5);
            }
            if (accountList.size() == 0 && popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            return accountList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Name and password are captured as finals for the row click handlers below.
            final String name = accountList.get(i).getU();
            final String password = accountList.get(i).getP();
            accountList.get(i).isS();
            ViewHolder holder = null;

            // Row views are inflated once and reused; the holder is kept as the view's tag so
            // recycled rows skip the id lookups.
            if (view == null) {
                view = inflater.inflate(TwUtils.addRInfo("layout", "eltator_login_history_popup_qudao"), null);

                holder = new ViewHolder();
                holder.nameView = view.findViewById(TwUtils.addRInfo("id", "eltator_history_account"));
                holder.selectIcon = view.findViewById(TwUtils.addRInfo("id", "eltator_account_is_select"));
                holder.deleteButton = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_del_account"));
                // The delete button is hidden on every newly inflated row.
                holder.deleteButton.setVisibility(GONE);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (holder != null) {
                // The row and its child views all take the position as their id.
                view.setId(i);
                holder.setViewIds(i);

                Log.i("eltator", "name : " + name);

                holder.nameView.setText(accountList.get(i).getU());

                // The check mark marks the row whose name equals the current account text,
                // compared without trimming.
                if (name.equals(accountInput.getText().toString())) {
                    holder.selectIcon.setVisibility(VISIBLE);
                } else {
                    holder.selectIcon.setVisibility(GONE);
                }

                // Picking a row closes the popup, copies its credentials into the inputs and
                // refreshes the rows so the check mark follows the new account.
                holder.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        accountInput.setText(name);
                        passwordInput.setText(password);
                        historyAdapter.notifyDataSetChanged();
                    }
                });

                // Removes the account from storage through LoginInfoUtils and empties both inputs
                // when it is the one shown, compared after trimming; the refresh then redraws from
                // accountList.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginInfoUtils.delAccountFromSDCard(activity.getApplication(), name);
                        if (name.equals(accountInput.getText().toString().trim())) {
                            accountInput.setText("");
                            passwordInput.setText("");
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            return view;
        }

        class ViewHolder {
            TextView nameView;
            ImageView selectIcon;
            ImageView deleteButton;

            /**
             * Gives each child view the row position as its id.
             */
            void setViewIds(int id) {
                nameView.setId(id);
                selectIcon.setId(id);
                deleteButton.setId(id);
            }
        }
    }
}
