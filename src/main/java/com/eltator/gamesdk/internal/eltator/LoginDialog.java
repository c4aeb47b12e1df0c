/*
 * Runs a login dialog that shows one login page at a time in a container and keeps a stack of
 * shown pages for back navigation. initView reads the cached init config to set the one-login flag
 * and the customer-service URL, then hands the SD-card account names to the view model for
 * filtering. refreshLoginInfos takes an account list, merges it with saved logins, and opens
 * either the fast-login page or the one-login/password flow. From then on, LoginEvents delivered
 * on the main thread switch pages by code, go back, or dismiss the dialog. The EventBus
 * registration made in initView is undone in onDestroyView, which also nulls the stack.
 */
package com.eltator.gamesdk.internal.eltator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.ui.AccountFilterViewModel;
import com.eltator.gamesdk.internal.eltator.proguard.StackUtils;
import com.eltator.gamesdk.internal.eltator.proguard.ViewStack;
import com.eltator.gamesdk.internal.eltator.eltator.com.FastLoginView;
import com.eltator.ui.RegisterView;
import com.eltator.gamesdk.internal.eltator.eltator.com.LoginAccountView;
import com.eltator.gamesdk.internal.eltator.eltator.com.OneLoginView;
import com.eltator.gamesdk.internal.eltator.eltator.com.PhoneCodeLoginView;
import com.eltator.gamesdk.internal.eltator.eltator.com.PhoneLoginView;
import com.eltator.ui.BindPhonePage;
import com.eltator.ui.SmsCodePage;
import com.eltator.ui.ResetPasswordAccountView;
import com.eltator.ui.ServiceTipView;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.onelogin.TwOneLoginManager;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.ui.TitleBarHelper;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.LoadingDialogUtils;
import com.eltator.ui.OneLoginListenerBase;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDialog extends AbsDialogFragmentViewController implements View.OnClickListener, AccountFilterViewModel.FilterPage {

    private RelativeLayout loginRoot;
    private ProgressBar progressBar;
    private LinearLayout container;
    private ImageView backButton;
    private ImageView menuButton;
    private TitleBarHelper titleBar;
    /**
     * Holds every page shown through showView, keyed by the view's simple class name; it exists
     * only between initView and onDestroyView.
     */
    ViewStack viewStack;
    private String initData;
    private final String loginTag = "手机登录";

    private boolean regHidden = false;
    private boolean oneLoginEnabled = false;
    private int pendingIndex = -1;
    private String customerUrl;
    /**
     * Merged list of saved logins handed to FastLoginView and LoginAccountView; an empty list
     * sends startup to checkOneLogin.
     */
    private List<LoginInfo> loginInfos = new ArrayList<>();


    /**
     * Passes this dialog to the view model as its FilterPage.
     */
    protected AccountFilterViewModel createViewModel() {
        return new AccountFilterViewModel(this);
    }

    @Override
    protected AbsViewModel provide() {
        return createViewModel();
    }

    public void setPendingIndex(int pendingIndex) {
        this.pendingIndex = pendingIndex;
    }


    /**
     * Hides the spinner and reveals the login layout. It rebuilds loginInfos, using contains to
     * skip duplicates. Internal entries are walked from last to first. SD-card entries are added
     * only when lines is non-null, lines contains the entry, and its P value is non-empty.
     * Example: internal [A,B], SD [B,C,D], lines [C] with C's P set gives [B,A,C].
     */
    public void refreshLoginInfos(List<LoginInfo> lines) {
        progressBar.setVisibility(View.GONE);
        loginRoot.setVisibility(View.VISIBLE);
        loginInfos = new ArrayList<>();

        List<LoginInfo> infos = LoginInfoUtils.getInnerLoginInfo(getActivity().getApplication());
        for (int i = infos.size() - 1; i > -1; i--) {
            if (!loginInfos.contains(infos.get(i))) {
                loginInfos.add(infos.get(i));
            }

        }

        if(lines!= null) {
            infos = LoginInfoUtils.getLoginInfoFromSDCard(getActivity().getApplication());
            for (int i = infos.size() - 1; i > -1; i--) {
                if (!loginInfos.contains(infos.get(i)) && lines.contains(infos.get(i)) && !TextUtils.isEmpty(infos.get(i).getP())) {
                    loginInfos.add(infos.get(i));
                }
            }
        }


        // Any saved login goes straight to fast login; with none, the one-login check decides
        // between one-click and password pages.
        if (loginInfos.size() > 0) {
            showFastLogin();
        } else {
            checkOneLogin();
        }
    }

    @Override
    public void dismiss() {
        // Uses dismissAllowingStateLoss so dismissing after the host has saved its state does not
        // throw.
        super.dismissAllowingStateLoss();
    }

    /**
     * 返回 layout 布局名称
     */
    @Override
    public String getLayoutId() {
        return "eltator_dialog_login";
    }

    /**
     * 查找控件，监听，或者直接修改控件属性  回调
     */
    @Override
    public void initView(View view) {
        if (getDialog() != null) {
            try {
                getDialog().setCanceledOnTouchOutside(false);
                // Only a positive resource id is applied as the window animation; the whole block
                // is wrapped so a missing window cannot abort view setup.
                int style = TwUtils.addRInfo("style", "eltator_one_login_dialog_anim");
                if (style > 0) {
                    getDialog().getWindow().getAttributes().windowAnimations = style;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Must be balanced by the unregister in onDestroyView; onEventMainThread receives
        // LoginEvents only while registered.
        EventBus.getDefault().register(this);
        loginRoot = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_login_view"));
        progressBar = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_pb_loading"));
        titleBar = new TitleBarHelper(view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_fl_titlebar")));
        container = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_linearlayout_logincontrol"));
        backButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_include_tittle_bar_img_back"));
        menuButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_include_tittle_bar_img_meun"));
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        menuButton.setImageResource(TwUtils.addRInfo(getActivity(), "mipmap", "eltator_ic_server"));

        viewStack = new ViewStack(15);


        // An empty or unparsable cached init string leaves oneLoginEnabled false, so checkOneLogin
        // falls back to password login.
        initData = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
        try {

            if (!TextUtils.isEmpty(initData)) {
                InitBean initBean = JsonUtils.fromJson(initData, InitBean.class);
                if (initBean != null && initBean.getData().getUiConfig().getRegHidden() == 1) {
                    regHidden = true;
                }
                // One-login is enabled only when the init config's status is 1 and the
                // ELTATOR_ONELOGIN_APPID meta-data is non-empty. Any parse or null failure in this
                // block leaves both flags false.
                if (initBean != null && initBean.getData().getUiConfig().getOnceLoginData().getOnceLoginStatus() == 1 && TWSDK.getInstance().getMetaData() != null && !TextUtils.isEmpty(TWSDK.getInstance().getMetaData().getString("ELTATOR_ONELOGIN_APPID"))) {
                    oneLoginEnabled = true;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        TwLogUtils.w("xieyi = " + BaseService.XIEYIHTML);

        // Only switches auto-login on; a false or missing meta-data flag leaves any stored value
        // unchanged.
        if (TWHttpUtils.getBooleanFromMetaData(getActivity(), "ELTATOR_CHECK_AUTO_LOGIN")) {
            SPUtils.put(getActivity(), "isautologin", true);
        }

        // Sends the SD-card account names to the view model for filtering.
        loadSavedLogins();

        try {

            // Re-reads the same cached init JSON into a local that shadows the field; if any part
            // of the chain is null the exception is swallowed and customerUrl stays null.
            String initData = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
            LogUtil.e("init json = " + initData);
            InitBean initBean = JsonUtils.fromJson(initData, InitBean.class);
            if (initBean != null) {
                customerUrl = initBean.getData().getCustomer().getOnkf();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        if (view == backButton) {
            goBack();
        } else if (view == menuButton) {
            // Opens the customer-service page; customerUrl is passed through as-is, so it can be
            // null when init data was missing.
            Intent intent = new Intent(getActivity(), TwCommonWebActivity.class);
            intent.putExtra("url", customerUrl);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (container != null) {
                container.removeAllViews();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.e("TwLoginDialog onDestroyView:" + ex.getMessage());
        }

        // Drops the anonymous one-login listener so token callbacks cannot reach this destroyed
        // dialog's views.
        TwOneLoginManager.getInstance().getHelper().setAbstractTwOneLoginListener(null);
        EventBus.getDefault().unregister(this);
        // After this, any path that touches viewStack (goBack, showView, event handling) must not
        // run.
        viewStack = null;
    }

    /**
     * Calls resetTo with the key's index and then pop, returning that page so a caller can reuse
     * its view; showView then pushes it again. Returns null when the key is absent.
     */
    private ViewStack.StackItem<FrameLayout> findItemByKey(ViewStack stack, String key) {
        int idx = StackUtils.indexOfKey(stack, key);
        if (idx != -1) {
            stack.resetTo(idx);
            return stack.pop();
        }
        return null;
    }

    private void attachActivity(Activity activity) {

    }

    final Object lock = new Object();

    /**
     * Clears the container, shows the view, and pushes it keyed by its simple class name. The back
     * arrow is shown only when getTopIndex() exceeds 0, so the first page pushed never gets one.
     */
    private void showView(View view) {
        container.removeAllViews();
        container.addView(view, 0, createLayoutParams());
        ViewStack.StackItem item = new ViewStack.StackItem<>(view.getClass().getSimpleName(), view);
        item.setKey(view.getClass().getSimpleName());
        viewStack.push(item);

        titleBar.setBackVisible(viewStack.getTopIndex() > 0);
    }

    /**
     * Redisplays a page without pushing it; goBack uses this. The menu button is shown only for
     * the account-list and phone-login pages.
     */
    private void showViewWithTag(View view, String tag) {
        titleBar.setTitleImageVisible(true).setTitleTextVisible(false);
        container.removeAllViews();

        // With no saved logins, a phone-login page reached from deeper in the stack replaces the
        // whole stack, leaving it as the only entry.
        if (view instanceof PhoneLoginView && (loginInfos == null || loginInfos.size() == 0) && viewStack.getTopIndex() > 0) {
            viewStack.resetTo(-1);
            ViewStack.StackItem item = new ViewStack.StackItem<>(view.getClass().getSimpleName(), view);
            item.setKey(view.getClass().getSimpleName());
            viewStack.push(item);

        }
        container.addView(view, createLayoutParams());
        if (tag.equals(LoginAccountView.class.getSimpleName()) || tag.equals(PhoneLoginView.class.getSimpleName())) {
            menuButton.setVisibility(View.VISIBLE);
        } else {
            menuButton.setVisibility(View.GONE);
        }
    }


    public void onEventMainThread(LoginEvent event) {
        handleEvent(event);
    }

    /**
     * Dispatches on the event code; codes not listed are only logged.
     */
    private void handleEvent(LoginEvent event) {
        TwLogUtils.i(event.getMsg() + "," + event.getCode());
        if (event.getCode() == 1) {
            dismiss();
        } else if (event.getCode() == 2) {
            ToastUtils.toastShow(mContext, "请确认SIM卡能正常使用并且短信权限已经打开");
            showPasswordLogin();
        } else if (event.getCode() == 11) {////一键登录
            checkOneLogin();

        } else if (event.getCode() == 15) {////手机验证码登录
            showPhoneCodeLogin(event.getMsg());
            // Set after showView so the text title overrides the image title for this page.
            titleBar.setTitleImageVisible(false).setTitleTextVisible(true).setTitle("请填写手机短信验证码");
        } else if (event.getCode() == 12) {////账号列表

            showAccountList();
        } else if (event.getCode() == 13) {
            showRegister();
        } else if (event.getCode() == 16) {
            showResetPasswordAccount(event.getMsg());
        } else if (event.getCode() == 17) {////查看账号，电话
            try {
                // Missing keys become empty strings through optString; malformed JSON is logged
                // and no page is shown.
                JSONObject jsonObject = new JSONObject(event.getMsg());
                showAccountPhone(jsonObject.optString("account"), jsonObject.optString("phone"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (event.getCode() == 18) {
            // Clearing first matters because showNewPasswordPage returns early on an empty message,
            // which leaves the container blank.
            container.removeAllViews();
            showNewPasswordPage(event.getMsg());
        } else if (event.getCode() == 19) {
            goBack();
        } else if (event.getCode() == 20) {
            showWarning();
        } else if (event.getCode() == 21) {
            // Emptying the stack first means indexOfKey in checkOneLogin cannot find an earlier
            // one-login page, so one-login is attempted again.
            viewStack.resetTo(-1);
            checkOneLogin();
        } else {
            TwLogUtils.i(event.getMsg() + "," + event.getCode());
        }


        // Runs after every branch and overrides the menu visibility set by showViewWithTag. For
        // example, a code 19 back to the phone-login page still ends with the menu hidden, since
        // only codes 11 and 12 keep it visible.
        if (event.getCode() == 12 || event.getCode() == 11) {
            menuButton.setVisibility(View.VISIBLE);
        } else {
            menuButton.setVisibility(View.GONE);
        }
    }

    private void showResetPasswordAccount(String account) {
        ResetPasswordAccountView resetPasswordAccountView = new ResetPasswordAccountView(mContext, account);
        showView(resetPasswordAccountView);
    }

    private void showAccountPhone(String account, String phone) {
        BindPhonePage accountPhoneView = new BindPhonePage(mContext, account, phone);
        showView(accountPhoneView);
    }

    private void goBack() {
        // Pops the current page, then redisplays the new top without pushing it again. Once the
        // top index is 0 or below, the back arrow is hidden.
        synchronized (lock) {
            if (!viewStack.isEmpty()) {
                viewStack.pop();
                // 出栈后栈中可能已没有可显示的页面
                if (!viewStack.isEmpty()) {
                    ViewStack.StackItem item = viewStack.peek();
                    showViewWithTag((View) item.getValue(), item.getKey());
                    if (viewStack.getTopIndex() <= 0){
                        titleBar.setBackVisible(false);
                    }
                }
            }
        }
    }

    private void showNewPasswordPage(String resetSession) {
        // An empty session shows nothing, and the current page is left in place.
        if (TextUtils.isEmpty(resetSession)) {
            return;
        }
        SmsCodePage newPasswordPage = new SmsCodePage(mContext, resetSession);
        showView(newPasswordPage);
    }

    private void loadSavedLogins() {
        List<LoginInfo> infos = LoginInfoUtils.getLoginInfoFromSDCard(getActivity().getApplication());
        // Each entry carries only the user name with an empty pwd, so no stored password reaches
        // the view model.
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < infos.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("uname", infos.get(i).getU());
                object.put("pwd", "");
                array.put(object);
            }
            ((AccountFilterViewModel) viewModel).filterAccounts(array.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showPhoneCodeLogin(String account) {
        PhoneCodeLoginView phoneCodeLoginView = new PhoneCodeLoginView(mContext, account);
        showView(phoneCodeLoginView);
    }

    /**
     * Reuses the account-list view if it is already stacked. findItemByKey removes it and every
     * entry above it, and showView pushes it back once, so the page is never stacked twice.
     */
    private void showAccountList() {
        ViewStack.StackItem<FrameLayout> item = findItemByKey(viewStack, LoginAccountView.class.getSimpleName());
        LoginAccountView accountlistView = (item != null) ? (LoginAccountView) item.getValue() : new LoginAccountView(mContext, loginInfos);
        // The list view is registered for the inflate-finish report with code "30" before it is
        // shown.
        addViewInflateFinishReport(accountlistView, new String[]{"30"});
        showView(accountlistView);
    }

    /**
     * One-login is tried only when enabled by init config and meta-data. If a OneLoginView is
     * already on the stack, password login is shown instead, so one-login is offered at most once
     * per stack.
     */
    private void checkOneLogin() {
        if (oneLoginEnabled) {
            int index = StackUtils.indexOfKey(viewStack, OneLoginView.class.getSimpleName());
            if (index != -1) {
                showPasswordLogin();
            } else {
                // Replaces any earlier listener on the shared helper. A failed token prefetch
                // shows password login, and a successful one shows one-click login; both paths
                // close the loading dialog.
                TwOneLoginManager.getInstance().getHelper().setAbstractTwOneLoginListener(new OneLoginListenerBase() {
                    @Override
                    public void onPreGetTokenFail(int code, String msg) {
                        super.onPreGetTokenFail(code, msg);
                        LogUtil.i("onPreGetTokenFail");
                        showPasswordLogin();
                        LoadingDialogUtils.dismiss();
                    }

                    @Override
                    public void onPreGetTokenSuccess(String accessCode, boolean enable) {
                        super.onPreGetTokenSuccess(accessCode, enable);
                        LogUtil.i("onPreGetTokenSuccess");
                        showOneClickLogin();
                        LoadingDialogUtils.dismiss();
                    }
                });


                // A token already prefetched shows one-click login at once, with no loading
                // dialog; otherwise the spinner stays up until a listener callback arrives.
                if (TwOneLoginManager.getInstance().getHelper().isPreGetTokenSuccess()){
                    LogUtil.i("isPreGetTokenSuccess");
                    showOneClickLogin();
                }else {
                    LogUtil.i("preGetToken");
                    LoadingDialogUtils.show(getActivity());
                    TwOneLoginManager.getInstance().getHelper().preGetToken();
                }
            }
        } else {
            showPasswordLogin();
        }
    }


    private void showPasswordLogin() {
        // Reports interval code "70" each time the phone-login page is requested.
        LogReportUtils.getDefault().onIntervalReport("70");
        // Reuses an existing phone-login view from the stack so its state survives; otherwise it
        // creates a new one.
        ViewStack.StackItem<FrameLayout> item = findItemByKey(viewStack, PhoneLoginView.class.getSimpleName());
        PhoneLoginView passwordLoginView = item != null ? (PhoneLoginView) item.getValue() : new PhoneLoginView(mContext);

        showView(passwordLoginView);
    }

    private void showOneClickLogin() {
        // The flag passed to OneLoginView is true whenever the stack already holds at least one
        // page.
        OneLoginView oneLoginView = new OneLoginView(mContext, viewStack.getTopIndex() > -1);
        showView(oneLoginView);
    }

    private void showRegister() {
        // A new register view is created on every request, so earlier input is not kept.
        RegisterView registerView = new RegisterView(mContext);
        addViewInflateFinishReport(registerView, new String[]{"20"});
        showView(registerView);
    }

    private void showFastLogin() {
        // Built from the merged loginInfos produced by refreshLoginInfos.
        FastLoginView fastLoginView = new FastLoginView(mContext, loginInfos);
        showView(fastLoginView);
    }

    private void showWarning() {
        ServiceTipView serviceTipView = new ServiceTipView(mContext);
        showView(serviceTipView);
        // Switches the title bar to a text title with a close button and no back arrow. The close
        // listener restores the image title and back arrow, then goBack pops the warning page.
        titleBar.setCloseVisible(true)
                .setBackVisible(false)
                .setTitleImageVisible(false)
                .setTitleTextVisible(true)
                .setTitle("温馨提示")
                .setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        titleBar.setCloseVisible(false)
                                .setBackVisible(true)
                                .setTitleImageVisible(true)
                                .setTitleTextVisible(false);
                        goBack();
                    }
                });

    }


    /**
     * Full width and content height for every hosted page.
     */
    private LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Adding 0.5 before truncation rounds to the nearest pixel; 10dp at density 1.5 gives 15.5,
     * which becomes 15.
     */
    public int dpToPx(float dp) {
        return (int) ((dp * mContext.getResources().getDisplayMetrics().density) + .5f);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports interval code "40" after the base class has handled the dismissal.
        LogReportUtils.getDefault().onIntervalReport("40");
    }
}
