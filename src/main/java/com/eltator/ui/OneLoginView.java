/*
 * Runs one-tap login as a page inside the login dialog. The first time it becomes visible, it
 * reads regHidden from the stored init data, installs its own listener on the one-tap helper and
 * requests a token. Events from the auth screen become LoginEvents posted on EventBus, which the
 * login dialog turns into page changes. While the auth screen is open, the window of the fragment
 * tagged "logindialog" is shrunk to 70% and is later restored to its recorded size. A token goes
 * through the presenter, whose result arrives in onLoginSuccess or onLoginFailed.
 */
package com.eltator.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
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
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class OneLoginView extends FrameLayout implements OneLoginPresenter.OneLoginPage {
    /**
     * Full size of the "logindialog" window, recorded once before the first shrink. Both resize
     * animations multiply these values.
     */
    public int dialogWidth;
    public int dialogHeight;
    public WeakReference<Activity> activityRef;
    public OneLoginPresenter loginPresenter;
    public FragmentManager fragmentManager;
    public boolean regHidden = false;
    public boolean autoLoginEnabled = false;
    /** True once this showing of the page has asked for a token. */
    public boolean tokenRequested = false;

    public OneLoginView(@NonNull Activity activity,boolean autoLoginEnabled) {
        super(activity);
        this.autoLoginEnabled = autoLoginEnabled;
        this.activityRef = new WeakReference<>(activity);
        // Only a weak reference to the activity is kept, so later activityRef.get() calls can
        // return null; the fragment manager is captured here, up front.
        this.fragmentManager = this.activityRef.get().getFragmentManager();

        inflate(activity, TwUtils.addRInfo("layout", "eltator_view_phone_one_login"), this);
        loginPresenter = new OneLoginPresenter(this);


    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        TwLogUtils.i("onVisibilityAggregated:"+isVisible);
        // The window showing again (the auth screen closed, a return from the background) asks
        // for no second token; the page shown anew does.
        if (isVisible && !tokenRequested) {
            tokenRequested = true;
            startOneLoginAuth();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag lets the same view request a token again the next time it is attached
        // and shown.
        tokenRequested = false;
    }

    /**
     * Grows the dialog window from 70% back to the recorded size. Nothing happens when no fragment
     * is tagged "logindialog".
     */
    private void expandLoginDialog(){


        BaseDialogFragment dialogFragment = (BaseDialogFragment) this.fragmentManager.findFragmentByTag("logindialog");

        if (dialogFragment != null) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.7F, 1.0F);
            animateDialog(dialogFragment, valueAnimator);
        }
    }

    private void startOneLoginAuth() {
        try {
            // Reads regHidden again from the stored init data; on any failure it keeps its current
            // value.
            String initJson = (String) SPUtils.get(this.activityRef.get(), "INITLOGINDATA", "");
            if (!TextUtils.isEmpty(initJson)) {
                InitBean initLoginBean = JsonUtils.fromJson(initJson, InitBean.class);
                if (initLoginBean != null) {
                    if (initLoginBean.getData().getUiConfig().getRegHidden() == 1) {
                        this.regHidden = true;
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置一键登陆回调
        TwOneLoginManager.getInstance().getHelper().setAbstractTwOneLoginListener(new AbstractTwOneLoginListener() {

            @Override
            public void onAuthActivityCreate() {
                BaseDialogFragment dialogFragment = (BaseDialogFragment) fragmentManager.findFragmentByTag("logindialog");
                // When the auth screen opens, the dialog behind it is shrunk to 70% of its size.
                if (dialogFragment != null) {
                    recordSizeAndShrink(dialogFragment);

                }
            }

            @Override
            public void onOperationEvent(int event) {

                Log.i("ONEONE", "onOperationEvent = " + event);
                // Codes 1 to 4 restore the dialog size and post 12 (account login), 13 (register),
                // 11 (one-tap/phone flow) or 19 (back). Code 5 posts 1, which dismisses the dialog
                // without resizing. Other codes are ignored.
                if (event == 1) {
                    expandLoginDialog();
                    EventBus.getDefault().post(new LoginEvent("account login", 12));
                } else if (event == 2) {
                    expandLoginDialog();
                    EventBus.getDefault().post(new LoginEvent("account register", 13));

                } else if (event == 3) {
                    expandLoginDialog();
                    EventBus.getDefault().post(new LoginEvent("phone login", 11));

                } else if (event == 4) {
                    expandLoginDialog();
                    EventBus.getDefault().post(new LoginEvent("back", 19));

                } else if (event == 5) {
                    EventBus.getDefault().post(new LoginEvent("dismiss", 1));
                }

            }

            @Override
            public void onPreGetTokenSuccess(String message, boolean needrequest) {                //预取号成功则发起一键登陆
                LogUtil.e("预取号成功 = " + message+" 是否需要拉起授权 = "+needrequest);
                // A pre-fetch reporting needrequest triggers one more token request with the same
                // arguments.
                if (needrequest) {
                    TwOneLoginManager.getInstance().getHelper().requestToken(activityRef.get(),
                            BaseService.XIEYIHTML, regHidden, OneLoginView.this.autoLoginEnabled);
                }


            }

            @Override
            public void onPreGetTokenFail(int code, String message) {

                LogUtil.e("预取号失败");

            }


            @Override
            public void onRequestTokenSuccess(String token, String loginToken, String accessToken) {
                // The three values are passed to doLogin in this order, under that method's own
                // parameter names.
                doLogin(token, loginToken, accessToken);
            }

            @Override
            public void onRequestTokenFail(int winCode, String message) {
                super.onRequestTokenFail(winCode, message);
            }
        });

        // The first request is sent only after the listener is in place, so its callbacks reach
        // that listener.
        TwOneLoginManager.getInstance().getHelper().requestToken(activityRef.get(),
                BaseService.XIEYIHTML, this.regHidden,autoLoginEnabled);

    }

    private void doLogin(String token, String opToken, String operatorType) {

        // Opens a loading dialog on the SDK context; onLoginSuccess or onLoginFailed closes it.
        LoadingDialogUtils.showLoadingWithMessage(TWSDK.getInstance().getContext(), "登陆中...", true);
        loginPresenter.requestOneLogin(token, opToken, operatorType);


    }

    //一键登陆成功
    public void onLoginSuccess(LoginInfoBean data) {

        // The order is: close the loading dialog, save the returned name and password to the SD
        // card, set isautologin and savepsd, store the session, then hand off to LoginController.
        // TwBaseInfo.gContext must be an Activity, or the cast throws.
        LoadingDialogUtils.dismissLoading();
        LoginInfoUtils.addLoginInfoToSDCard(this.getContext(),
                data.getData().getUname(), data.getData().getPwd(), true);
        SPUtils.put(this.getContext(), "isautologin", true);
        SPUtils.put(this.getContext(), "savepsd", true);
        TwBaseInfo.gSessionObj.setInfoBean(this.getContext(), data);
        LoginController.getInstance().onLoginComplete((Activity) TwBaseInfo.gContext,
                data.getData().getUname(), data.getData().getPwd(),
                true, "1",data.getData().getCancelResetLogin(),
                data.getData().getCancelResetMsg(),data.getData().isFcm());
    }

    //一键登陆失败
    public void onLoginFailed(int code, String msg, String url, String params) {

        // A failure closes the whole login dialog through code 1 before the toast, then reports
        // the error with type 1 along with the request url and params.
        LoadingDialogUtils.dismissLoading();
        EventBus.getDefault().post(new LoginEvent("dismiss", 1));
        ToastUtils.toastShow(this.getContext(), msg);
        LogReportUtils.getDefault().onLoginErrorReport(1, code, msg, url, params);
    }

    private void recordSizeAndShrink(BaseDialogFragment dialogFragment) {
        WindowManager.LayoutParams layoutparams = dialogFragment.getDialog().getWindow().getAttributes();
        // The size is recorded only while either side is still 0, so a second shrink does not
        // mistake the shrunken size for the full one.
        if (dialogWidth == 0 || dialogHeight == 0) {
            dialogWidth = layoutparams.width;
            dialogHeight = layoutparams.height;
        }

        // For example, a 1000x800 window ends at 700x560.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0F, 0.7F);

        this.animateDialog(dialogFragment, valueAnimator);

    }

    private void animateDialog(final BaseDialogFragment dialogFragment, ValueAnimator valueAnimator) {
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value arrives as an Object and is converted through its text to a
                // float. Each frame sets the window to the recorded size times f, e.g. f 0.85 on
                // 1000x800 gives 850x680. The step is skipped once the dialog or its window is
                // gone.
                float f = Float.valueOf("" + animation.getAnimatedValue()).floatValue();
                if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().getWindow() != null)
                    dialogFragment.getDialog().getWindow().setLayout(
                            (int) (dialogWidth * f),
                            (int) (dialogHeight * f));
            }
        });

        valueAnimator.setTarget(dialogFragment);
        // A 10 ms duration makes the resize close to instant.
        valueAnimator.setDuration(10);
        valueAnimator.start();
    }

}
