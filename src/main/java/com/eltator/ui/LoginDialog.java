/*
 * Shows the SDK login dialog as one container whose content is swapped between login pages, with
 * each page kept on a ViewStack of named entries. initView reads the cached init data to decide
 * whether registration is hidden and whether one-tap login is offered, then passes the saved
 * account names to the view model. refreshLoginInfos later picks the first page: saved accounts,
 * or the one-tap and phone path. After that, LoginEvent codes posted on EventBus, the back button
 * and one-tap callbacks drive navigation. All of them go through pushPage, showPage and
 * handleBack, which keep the container, the stack and the title bar in step.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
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
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDialog extends AbsDialogFragmentViewController<AccountFilterViewModel> implements View.OnClickListener, AccountFilterViewModel.FilterPage {
    public RelativeLayout loginLayout;
    public ProgressBar loadingBar;
    public LinearLayout loginControl;
    public ImageView backButton;
    public ImageView menuButton;
    /**
     * Navigation history. Each entry is named by its page view's simple class name, which
     * findCachedPage, startOneLoginFlow and showPage match against. Top index 0 means only one
     * page is on the stack. The field is null after onDestroyView.
     */
    public ViewStack pageStack;
    /**
     * Customer-service page URL, read from the init data in initView. It stays null when that data
     * is missing or fails to parse, and the menu button passes it on as it is.
     */
    public String serviceUrl;
    public int mode;
    /**
     * Accounts for the saved-accounts page, rebuilt by refreshLoginInfos. When the list is empty,
     * showPage collapses the stack down to the phone login page.
     */
    public List<LoginInfo> loginInfos;
    /**
     * Held by handleBack so that two back requests cannot interleave their pop and re-show steps.
     */
    public final Object lock;
    public final String title;
    public TitleBarHelper titleBar;
    public boolean regHidden;
    /**
     * Both flags start false and are set only in initView. oneLoginEnabled decides in
     * startOneLoginFlow whether the one-tap page is tried before phone login.
     */
    public boolean oneLoginEnabled;
    public String initJson;

    public LoginDialog() {
        this.title = "手机登录";
        this.regHidden = false;
        this.oneLoginEnabled = false;
        this.mode = -1;
        this.loginInfos = new ArrayList<>();
        this.lock = new Object();
    }

    /**
     * If an AccountLoginView is already on the stack, findCachedPage takes it out together with
     * every page above it. The same instance is then pushed on top, so no second copy is created;
     * otherwise a new view is built from the current loginInfos.
     */
    private void showLoginForm() {
        //账号登陆
        ViewStack.StackEntry<FrameLayout> frameLayoutStackEntry = findCachedPage(pageStack, AccountLoginView.class.getSimpleName());
        AccountLoginView loginView = null;
        if (frameLayoutStackEntry != null) {
            loginView = (AccountLoginView) frameLayoutStackEntry.getValue();
        } else {
            loginView = new AccountLoginView(mContext, loginInfos);
        }
        addViewInflateFinishReport(loginView, new String[]{"30"});
        pushPage(loginView);
    }

    /**
     * 已保存的账号列表
     */
    private void showSavedAccounts() {
        pushPage(new FastLoginView(mContext, loginInfos));
    }

    private void showOneLoginView() {
        // The flag is true when a page is already on the stack. For example, one-tap opened after
        // the saved-accounts page sees getTop() 0 and passes true, while one-tap as the first page
        // sees -1 and passes false.
        pushPage(new OneLoginView(mContext, pageStack.getTop() > -1));
    }

    //显示手机登陆
    private void showPhoneLogin() {
        LogReportUtils.getDefault().onIntervalReport("70");
        // Reuses the page the same way showLoginForm does: an existing PhoneLoginView3 is removed
        // from the stack along with the pages above it, then pushed again.
        ViewStack.StackEntry<FrameLayout> frameLayoutStackEntry = findCachedPage(pageStack, PhoneLoginView3.class.getSimpleName());
        View view;
        if (frameLayoutStackEntry != null) {
            view = frameLayoutStackEntry.getValue();
        } else {
            view = new PhoneLoginView3(mContext);
        }
        pushPage(view);
    }

    private void showRegisterPage() {
        // Unlike the login pages, the register page is never taken from the stack; each visit
        // builds a new one.
        RegisterView registerAccountView = new RegisterView(mContext);
        addViewInflateFinishReport(registerAccountView, new String[]{"20"});
        pushPage(registerAccountView);
    }

    private void showTipPage() {
        // The page is pushed first and the title bar is reworked afterwards. This overrides the
        // back visibility pushPage just set, leaving only a close button and a text title.
        pushPage(new ServiceTipView(mContext));
        titleBar.setCloseVisible(true)
                .setBackVisible(false)
                .setTitleImageVisible(false)
                .setTitleTextVisible(true)
                .setTitle("温馨提示")
                .setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The image title and back button are restored before handleBack pops the
                        // tip page, so the previous page comes back with its usual title bar.
                        titleBar.setCloseVisible(false)
                                .setBackVisible(true)
                                .setTitleImageVisible(true)
                                .setTitleTextVisible(false);
                        handleBack();
                    }
                });
    }

    @Override
    public void dismiss() {
        // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws when it
        // arrives after the host activity has saved its state, for example from a late login
        // event.
        super.dismissAllowingStateLoss();
    }

    @Override
    public AccountFilterViewModel provide() {
        return new AccountFilterViewModel(this);
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_login";
    }

    @Override
    public void initView(View view) {
        // Touches outside the dialog do not cancel it. The window animation is applied only when
        // the style resolves to a positive id, and any failure is printed so that view setup still
        // continues.
        if (getDialog() != null) {
            try {
                getDialog().setCanceledOnTouchOutside(false);
                int eltator_one_login_dialog_anim = TwUtils.addRInfo(
                        "style", "eltator_one_login_dialog_anim");
                if (eltator_one_login_dialog_anim > 0) {
                    getDialog().getWindow().getAttributes().windowAnimations = eltator_one_login_dialog_anim;
                }
            } catch (Exception pde) {
                pde.printStackTrace();
            }
        }
        // Must stay paired with the unregister in onDestroyView. From this point on, posted
        // LoginEvents reach onEventMainThread.
        EventBus.getDefault().register(this);
        // Views are resolved through ids that TwUtils.addRInfo looks up by resource type and name.
        this.loginLayout = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_login_view"));
        this.loadingBar = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_pb_loading"));
        this.titleBar = new TitleBarHelper(view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_fl_titlebar")));
        this.loginControl = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_linearlayout_logincontrol"));
        this.backButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_include_tittle_bar_img_back"));
        this.menuButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_include_tittle_bar_img_meun"));
        this.backButton.setOnClickListener(this);
        this.menuButton.setOnClickListener(this);
        this.menuButton.setImageResource(TwUtils.addRInfo(getActivity(), "mipmap", "eltator_ic_server"));
        this.pageStack = new ViewStack(15);

        //获取loginsdk init 返回数据,更新控制变量
        this.initJson = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
        // A parse failure or a missing nested section throws and is caught below, leaving
        // regHidden and oneLoginEnabled false.
        try {
            if (!TextUtils.isEmpty(initJson)) {
                InitBean initLoginBean = JsonUtils.fromJson(initJson, InitBean.class);
                if (initLoginBean != null) {
                    if (initLoginBean.getData().getUiConfig().getRegHidden() == 1) {
                        this.regHidden = true;
                    }
                    // One-tap needs both the server flag equal to 1 and a non-empty
                    // ELTATOR_ONELOGIN_APPID in the SDK meta data. If either is missing, phone
                    // login remains the only path.
                    if (initLoginBean.getData().getUiConfig().getOnceLoginData().getOnceLoginStatus() == 1) {
                        //根据mate data的 ELTATOR_ONELOGIN_APPID 字段来判断是否支持一键登陆
                        if (TWSDK.getInstance().getMetaData() != null && !TextUtils.isEmpty(
                                TWSDK.getInstance().getMetaData()
                                        .getString("ELTATOR_ONELOGIN_APPID"))) {
                            this.oneLoginEnabled = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TwLogUtils.w("xieyi = " + BaseService.XIEYIHTML);
        boolean isCheckAutoLogin = TWHttpUtils.getBooleanFromMetaData(getActivity(),
                "ELTATOR_CHECK_AUTO_LOGIN");
        // This only ever writes true; a false or absent meta-data flag leaves the stored
        // isautologin value untouched.
        if (isCheckAutoLogin) {
            SPUtils.put(getActivity(), "isautologin", true);
        }
        // refreshLoginInfos is what later hides the loading bar and shows the login layout.
        syncSavedAccounts();
        try {
            // Reads the same stored init data again, this time for the customer-service URL. A
            // failure here only leaves serviceUrl unset.
            String initGame = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
            LogUtil.e("init json = " + initGame);
            InitBean init = JsonUtils.fromJson(initGame, InitBean.class);
            if (init != null) {
                this.serviceUrl = init.getData().getCustomer().getOnkf();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.backButton) {
            handleBack();

        } else if (v == this.menuButton) {
            // Opens TwCommonWebActivity with serviceUrl as the "url" extra, even when serviceUrl
            // is null.
            Intent i = new Intent(getActivity(), TwCommonWebActivity.class);
            i.putExtra("url", this.serviceUrl);
            getActivity().startActivity(i);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (this.loginControl != null) {
                this.loginControl.removeAllViews();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.e("TwLoginDialog onDestroyView:" + ex.getMessage());
        }
        // Clears the one-tap listener so that callbacks installed by startOneLoginFlow or
        // OneLoginView cannot push pages into a destroyed dialog.
        TwOneLoginManager.getInstance().getHelper().setAbstractTwOneLoginListener(null);
        EventBus.getDefault().unregister(this);
        // Once pageStack is null the page methods cannot run, and the unregister above stops
        // event-driven calls to them.
        this.pageStack = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reported on every dismissal, whatever path closed the dialog.
        LogReportUtils.getDefault().onIntervalReport("40");
    }

    /**
     * Greenrobot EventBus calls methods named onEventMainThread on the main thread, so every
     * event-driven page change happens on the UI thread.
     */
    public void onEventMainThread(LoginEvent event) {
        handleLoginEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The width and height ratios are stored as decimal text in string resources. A
            // missing resource or unparsable text throws and is ignored, which leaves the dialog
            // at its default size.
            String wPercent = getResources().getString(
                    TwUtils.addRInfo(getActivity(), "string", "eltator_login_dialog_w_radio"));
            String hPercent = getResources().getString(
                    TwUtils.addRInfo(getActivity(), "string", "eltator_login_dialog_h_radio"));
            float wScale = Float.parseFloat(wPercent);
            float hScale = Float.parseFloat(hPercent);

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (this.getDialog() == null || this.getDialog().getWindow() == null) return;
            // Both sides scale from the shorter screen edge. For example, landscape 2340x1080 with
            // ratios 0.9 and 0.8 gives a 972x864 window; portrait uses the width the same way.
            if (dm.widthPixels > dm.heightPixels) {
                this.getDialog().getWindow().setLayout((int) (dm.heightPixels * wScale), (int) (dm.heightPixels * hScale));
            } else {
                this.getDialog().getWindow().setLayout((int) (dm.widthPixels * wScale), (int) (dm.widthPixels * hScale));
            }
        } catch (Throwable ignored) {
        }
    }

    private void onAttachActivity(Activity activity) {
    }

    /**
     * Pops the current page and re-shows the new top through showPage, which does not push, so the
     * stack shrinks by one. With a single page the stack becomes empty and the container keeps its
     * old view. The back button is hidden once the top index reaches 0.
     */
    private void handleBack() {
        synchronized (this.lock) {
            if (!this.pageStack.isEmpty()) {
                this.pageStack.pop();
                if (!this.pageStack.isEmpty()) {
                    ViewStack.StackEntry entry = this.pageStack.peek();
                    showPage((View) entry.getValue(), entry.getName());
                    if (this.pageStack.getTop() <= 0) {
                        this.titleBar.setBackVisible(false);
                    }
                }
            }
        }
    }

    /**
     * 读取本地保存的账号，交给viewModel过滤
     */
    private void syncSavedAccounts() {
        // Only the user names from the SD-card list go to the view model, and each JSON object
        // carries a blank pwd field.
        List<LoginInfo> list = LoginInfoUtils.getLoginInfoFromSDCard(getActivity().getApplication());
        try {
            JSONArray jarr = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jo = new JSONObject();
                jo.put("uname", list.get(i).getU());
                jo.put("pwd", "");
                jarr.put(jo);
            }
            viewModel.filterAccounts(jarr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private void showSmsPage(String resetSession) {
        if (!TextUtils.isEmpty(resetSession)) {
            SmsCodePage smsCodePage = new SmsCodePage(mContext, resetSession);
            pushPage(smsCodePage);
        }
    }

    /**
     * The parameter shadows the field: the null check and the second contains test use the given
     * list. Inner-storage accounts are added first, from the last index down, skipping duplicates
     * by equals. SD-card accounts are then walked backwards and added only if they are new,
     * present in the given list and have a non-empty password. Example: inner [A,B], SD [B,C,D],
     * given [C] gives [B,A,C].
     */
    public void refreshLoginInfos(List<LoginInfo> loginInfos) {
        loadingBar.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        this.loginInfos = new ArrayList<>();
        List<LoginInfo> lo = LoginInfoUtils.getInnerLoginInfo(getActivity().getApplication());
        for (int i = lo.size() - 1; i > -1; i--) {
            if (!this.loginInfos.contains(lo.get(i))) {
                this.loginInfos.add(lo.get(i));
            }
        }
        if (loginInfos != null) {
            List<LoginInfo> sdcardlo = LoginInfoUtils.getLoginInfoFromSDCard(getActivity().getApplication());
            for (int i = sdcardlo.size() - 1; i > -1; i--) {
                if (!this.loginInfos.contains(sdcardlo.get(i))
                        && loginInfos.contains(sdcardlo.get(i))
                        && !TextUtils.isEmpty(sdcardlo.get(i).getP())) {
                    this.loginInfos.add(sdcardlo.get(i));
                }
            }
        }
        // Any account leads to the saved-accounts page; with none, the one-tap or phone path is
        // taken instead.
        if (this.loginInfos.size() > 0) {
            showSavedAccounts();
        } else {
            startOneLoginFlow();
        }
    }

    /**
     * Falls back to phone login when one-tap is disabled or a OneLoginView is already on the
     * stack. Otherwise it installs a listener. If a pre-fetch already succeeded, the one-tap page
     * is shown at once. If not, a loading dialog appears and preGetToken runs; its callbacks then
     * choose the one-tap or phone page and close the loading dialog.
     */
    private void startOneLoginFlow() {
        if (oneLoginEnabled) {
            if (PageStackUtils.findIndex(pageStack, OneLoginView.class.getSimpleName()) == -1) {
                TwOneLoginManager.getInstance().getHelper().setAbstractTwOneLoginListener(new OneLoginListenerBase() {

                    @Override
                    public void onPreGetTokenFail(int code, String message) {
                        super.onPreGetTokenFail(code, message);
                        showPhoneLogin();
                        LoadingDialogUtils.dismissLoading();
                    }

                    @Override
                    public void onPreGetTokenSuccess(String message, boolean needrequest) {
                        super.onPreGetTokenSuccess(message, needrequest);
                        showOneLoginView();
                        LoadingDialogUtils.dismissLoading();
                    }
                });
                if (TwOneLoginManager.getInstance().getHelper().isPreGetTokenSuccess()) {
                    showOneLoginView();
                } else {
                    LoadingDialogUtils.showLoading(getActivity());
                    TwOneLoginManager.getInstance().getHelper().preGetToken();
                }
            } else {
                showPhoneLogin();
            }
        } else {
            showPhoneLogin();
        }
    }

    private LinearLayout.LayoutParams createMatchWrapParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Displays an entry that is already on the stack without pushing it, resetting the title bar
     * to image mode first.
     */
    private void showPage(View view, String pageTag) {
        titleBar.setTitleImageVisible(true).setTitleTextVisible(false);
        loginControl.removeAllViews();
        if (view instanceof PhoneLoginView3) {
            //没有历史账号且栈中还有其他页面时，清空栈只保留手机登录页
            if ((loginInfos == null || loginInfos.size() == 0) && pageStack.getTop() > 0) {
                pageStack.setTop(-1);
                String simpleName = view.getClass().getSimpleName();
                ViewStack.StackEntry phoneEntry = new ViewStack.StackEntry<>(simpleName, view);
                phoneEntry.setName(view.getClass().getSimpleName());
                pageStack.push(phoneEntry);
            }
        }
        loginControl.addView(view, createMatchWrapParams());
        // The menu (service) button is shown only for the account and phone login pages.
        if (pageTag.equals(AccountLoginView.class.getSimpleName())
                ||pageTag.equals(PhoneLoginView3.class.getSimpleName())) {
            menuButton.setVisibility(View.VISIBLE);
        } else {
            menuButton.setVisibility(View.GONE);
        }
    }

    private void showCaptchaPage(String phone) {
        PhoneCodeLoginView phoneCodeLoginView = new PhoneCodeLoginView(mContext, phone);
        pushPage(phoneCodeLoginView);
    }

    private void showResetPage(String account) {
        ResetPasswordAccountView resetPasswordAccountView = new ResetPasswordAccountView(mContext, account);
        pushPage(resetPasswordAccountView);
    }

    private void showBindPhonePage(String account, String phone) {
        BindPhonePage bindPhonePage = new BindPhonePage(mContext, account, phone);
        pushPage(bindPhonePage);
    }

    /**
     * Returns null when no entry has the class name. Otherwise it moves the top to that index and
     * pops it, which also drops every page above. For example, searching [FastLoginView,
     * AccountLoginView, RegisterView] for AccountLoginView returns that entry and leaves only
     * FastLoginView, so pushPage re-adds the view at index 1.
     */
    private ViewStack.StackEntry<FrameLayout> findCachedPage(ViewStack stack, String className) {
        ViewStack.StackEntry frameLayoutStackEntry = null;
        int resultPos = PageStackUtils.findIndex(stack, className);
        if (resultPos != -1) {
            stack.setTop(resultPos);
            frameLayoutStackEntry = stack.pop();
        }
        return frameLayoutStackEntry;
    }

    /**
     * Replaces the container's content and records the page under its class name. The back button
     * shows only when this is not the only page: the first push gives top 0 and hides it, the
     * second gives top 1 and shows it.
     */
    private void pushPage(View view) {
        loginControl.removeAllViews();
        loginControl.addView(view, 0, createMatchWrapParams());
        String simpleName = view.getClass().getSimpleName();
        ViewStack.StackEntry loginEntry = new ViewStack.StackEntry<>(simpleName, view);
        loginEntry.setName(view.getClass().getSimpleName());
        pageStack.push(loginEntry);
        this.titleBar.setBackVisible(pageStack.getTop() > 0);
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. density 3.0 and 1.5 dp
        // give 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (mContext.getResources().getDisplayMetrics().density * dp + 0.5F);
    }

    /**
     * Maps each LoginEvent code to a navigation step; unknown codes are only logged.
     */
    private void handleLoginEvent(LoginEvent event) {
        TwLogUtils.i(event.getMsg() + "," + event.getCode());
        if (event.getCode() == 1) {
            // close login dialog
            dismiss();
        } else if (event.getCode() == 2) {// no sim card, show phone login

            ToastUtils.toastShow(mContext, "请确认SIM卡能正常使用并且短信权限已经打开");
            showPhoneLogin();

        } else if (event.getCode() == 11) {// show phone login
            startOneLoginFlow();

        } else if (event.getCode() == 15) {// show phone code login page
            showCaptchaPage(event.getMsg());
            // The title switches to text after the push, because pushPage does not touch the
            // title.
            this.titleBar.setTitleImageVisible(false).setTitleTextVisible(true).setTitle("请填写手机短信验证码");

        } else if (event.getCode() == 12) {// show username login view
            showLoginForm();

        } else if (event.getCode() == 13) {// show register view
            showRegisterPage();

        } else if (event.getCode() == 16) {// show resetpassword Account View
            showResetPage(event.getMsg());

        } else if (event.getCode() == 17) {// show bind phone page
            try {
                // The code 17 message must be JSON with account and phone keys. Missing keys fall
                // back to optString's default, and malformed JSON skips the page entirely.
                JSONObject phoneJO = new JSONObject(event.getMsg());
                showBindPhonePage(phoneJO.optString("account"), phoneJO.optString("phone"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getCode() == 18) {
            // The container is cleared before showSmsPage, so a message that does not pass its
            // check leaves the dialog blank while the stack keeps its entries.
            loginControl.removeAllViews();
            showSmsPage(event.getMsg());

        } else if (event.getCode() == 19) {//back
            handleBack();

        } else if (event.getCode() == 20) {// show service tip view
            showTipPage();

        } else if (event.getCode() == 21) {// show oneLoginView
            // Emptying the stack first means startOneLoginFlow finds no OneLoginView and starts
            // over, and the new first page appears without a back button.
            pageStack.setTop(-1);
            startOneLoginFlow();

        } else {
            TwLogUtils.i(event.getMsg() + "," + event.getCode());
        }
        // Runs after every code and overrides what showPage set: the menu button is visible only
        // for 11 and 12 and hidden otherwise, including after 19.
        if (event.getCode() == 12 || event.getCode() == 11) {
            menuButton.setVisibility(View.VISIBLE);
        } else {
            menuButton.setVisibility(View.GONE);
        }
    }
}
