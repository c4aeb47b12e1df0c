/*
 * Runs the one-tap phone login page: when the page becomes visible it installs a listener on the
 * shared TwOneLoginManager helper and asks it for a token, and the returned token, sign and
 * timestamp go to OneLoginPresenter while a loading dialog is shown. While the helper's auth
 * screen is up, the enclosing "logindialog" fragment is shrunk to 70%, and it grows back when the
 * user picks another login route, each route posted as a LoginEvent. The outcome is handled by
 * onLoginSuccess, which saves the credentials and finishes through LoginController, or by
 * onLoginFailed, which closes the flow and reports the error.
 */
package com.eltator.gamesdk.internal.eltator.eltator.com;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.ui.LoginController;
import com.eltator.ui.OneLoginPresenter;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.onelogin.AbstractTwOneLoginListener;
import com.eltator.gamesdk.onelogin.TwOneLoginManager;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.LoadingDialogUtils;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class OneLoginView extends FrameLayout implements OneLoginPresenter.OneLoginPage {

    /**
     * Full size of the login dialog window, captured once by animateDialogUp and used as the 100%
     * base for both resize directions.
     */
    private int dialogWidth, dialogHeight;
    /**
     * Read from the cached init config and passed to every requestToken call.
     */
    private boolean regHidden = false;
    private WeakReference<Activity> activityRef;
    private OneLoginPresenter controller;

    private boolean isDialogMode = false;
    private FragmentManager fragmentManager;
    /** True once this showing of the page has asked for a token. */
    private boolean tokenRequested = false;

    public OneLoginView(Activity context, boolean isDialogMode) {
        super(context);
        this.isDialogMode = isDialogMode;
        this.activityRef = new WeakReference<>(context);
        // Captured while the Activity is surely alive, so later lookups of the "logindialog"
        // fragment do not go through the weak reference.
        this.fragmentManager = activityRef.get().getFragmentManager();
        inflate(context, TwUtils.addRInfo("layout","eltator_view_phone_one_login"), this);
        controller = new OneLoginPresenter(this);


    }

    private void startOneLogin() {
        //注册按钮是否隐藏，1为隐藏
        try {
            // A missing or malformed cache leaves regHidden false; only a value of 1 sets it, and
            // nothing here sets it back.
            String data = (String) SPUtils.get(activityRef.get(), "INITLOGINDATA", "");
            if(TextUtils.isEmpty(data) == false) {
                InitBean mBean = JsonUtils.fromJson(data, InitBean.class);
                if(mBean != null  && mBean.getData().getUiConfig().getRegHidden()== 1) {
                    regHidden = true;
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }



        // The listener is installed before requestToken below so that the helper's answers reach
        // this page's callbacks.
        TwOneLoginManager.getInstance().getHelper().setAbstractTwOneLoginListener(new AbstractTwOneLoginListener() {
            @Override
            public void onAuthActivityCreate() {
                BaseDialogFragment loginDialog = (BaseDialogFragment) fragmentManager.findFragmentByTag("logindialog");
                if(loginDialog != null) {
                    animateDialogUp(loginDialog);
                }
            }

            @Override
            public void onOperationEvent(int code) {
                // Routes 1 to 4 first restore the dialog size because the auth screen is leaving;
                // route 5 only posts the dismiss event, and other codes are ignored.
                if (code == 1) {//进入账号登录
                    animateDialogDown();
                    EventBus.getDefault().post(new LoginEvent("account login", 12));
                } else if (code == 2) {//进入账号注册
                    animateDialogDown();
                    EventBus.getDefault().post(new LoginEvent("account register", 13));
                } else if (code == 3) {//进入手机登录
                    animateDialogDown();
                    EventBus.getDefault().post(new LoginEvent("phone login", 11));
                } else if (code == 4) {
                    animateDialogDown();
                    EventBus.getDefault().post(new LoginEvent("back", 19));
                } else if (code == 5) {
                    EventBus.getDefault().post(new LoginEvent("dismiss", 1));
                }
            }

            @Override
            public void onPreGetTokenFail(int code, String msg) {
                LogUtil.e("预取号失败");
            }

            @Override
            public void onPreGetTokenSuccess(String operatortype, boolean isOpenAuthActivity) {
                LogUtil.e("预取号成功 = " + operatortype + " 是否需要拉起授权 = " + isOpenAuthActivity);
                // A successful pre-fetch that asks for the auth screen leads to another
                // requestToken call with the same arguments.
                if (isOpenAuthActivity) {
                    TwOneLoginManager.getInstance().getHelper().requestToken(activityRef.get(), BaseService.XIEYIHTML, regHidden, isDialogMode);
                }
            }




            @Override
            public void onRequestTokenFail(int code, String msg) {
                super.onRequestTokenFail(code, msg);
            }

            @Override
            public void onRequestTokenSuccess(String token, String sign, String timestamp) {
                doLogin(token,sign,timestamp);

            }
        });

        TwOneLoginManager.getInstance().getHelper().requestToken(activityRef.get(), BaseService.XIEYIHTML, regHidden, isDialogMode);
    }

    private void animateDialogUp(BaseDialogFragment loginDialog) {
        final Dialog dialog = loginDialog.getDialog();
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Only the first run records the size, because later runs would read a window that is
        // already shrunk; a 1000 by 600 dialog is kept as the base and ends at 700 by 420.
        if (dialogWidth == 0 || dialogHeight == 0) {
            dialogWidth = lp.width;
            dialogHeight = lp.height;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.7f);
        animateDialog(loginDialog, animator);
    }

    private void animateDialog(BaseDialogFragment loginDialog, ValueAnimator animator) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The animated value goes through its string form to become a Float, and each
                // frame sets both sides to the stored size times that factor, truncated to int.
                Float value = Float.valueOf("" + animator.getAnimatedValue());
                loginDialog.getDialog().getWindow().setLayout((int) (dialogWidth * value), (int) (dialogHeight * value));
            }
        });
        animator.setTarget(loginDialog);
        // Ten milliseconds makes the resize close to a jump.
        animator.setDuration(10);
        animator.start();
    }

    private void doLogin(String token,String sign,String timestamp) {

        // The loading dialog uses the SDK context and is dismissed by both onLoginSuccess and
        // onLoginFailed.
        LoadingDialogUtils.show(TWSDK.getInstance().getContext(), "登陆中...", true);

        controller.requestOneLogin(token,sign,timestamp);
    }

    private void animateDialogDown() {
        BaseDialogFragment loginDialog = (BaseDialogFragment) fragmentManager.findFragmentByTag("logindialog");
        if(loginDialog != null) {
            // 恢复登录界面大小
            ValueAnimator animator = ValueAnimator.ofFloat(0.7f, 1.0f);
            animateDialog(loginDialog, animator);
        }
    }

    public void onLoginFailed(int code, String msg, String token,String buildToken) {
        LoadingDialogUtils.dismiss();
        // The flow is closed through the dismiss event before the toast, and the report then
        // carries the code, the message and both tokens.
        EventBus.getDefault().post(new LoginEvent("dismiss", 1));
        ToastUtils.toastShow(getContext(), msg);

        LogReportUtils.getDefault().onLoginErrorReport(1, code, msg, token, buildToken);
    }


    public void onLoginSuccess(LoginInfoBean infoBean) {
        LoadingDialogUtils.dismiss();
        LoginInfoUtils.addLoginInfoToSDCard(
                getContext(),
                infoBean.getData().getUname(),
                infoBean.getData().getPwd(),
                true);


        // Sets the auto-login and save-password flags to true before the session bean is stored.
        SPUtils.put(getContext(), "isautologin",true);
        SPUtils.put(getContext(), "savepsd",  true);

        TwBaseInfo.gSessionObj.setInfoBean(getContext(), infoBean);

        // Finishes with TwBaseInfo.gContext cast to Activity rather than the weak reference, so
        // that global has to hold an Activity here.
        LoginController.getInstance().onLoginComplete((Activity)TwBaseInfo.gContext,
                infoBean.getData().getUname(), infoBean.getData().getPwd(),
                true, "1", infoBean.getData().getCancelResetLogin(),
                infoBean.getData().getCancelResetMsg(), infoBean.getData().isFcm());


    }


    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        TwLogUtils.i("onVisibilityAggregated:" + isVisible);
        // The window showing again (the auth screen closed, a return from the background) asks
        // for no second token; the page shown anew does.
        if (isVisible && !tokenRequested) {
            tokenRequested = true;
            startOneLogin();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag on detach lets the page, once attached and shown again, request a
        // fresh token.
        tokenRequested = false;
    }


}
