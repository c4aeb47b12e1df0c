/*
 * Shared base for login pages shown as a FrameLayout: it ends a login attempt either as a failure,
 * shown as a toast or as a one-button dialog, or as a success that saves the credentials, stores
 * the session bean and reports an event. Every ending first dismisses the loading dialog and sends
 * a "login" Boom event, marked failed on the error paths. The Activity is held weakly and only by
 * the Activity constructor, and both the dialog path and getActivityReference rely on it.
 */
package com.eltator.gamesdk.internal.eltator.eltator.com;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.landebex.boom.Boom;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.ui.LoadingDialogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

public abstract class BaseLoginView  extends FrameLayout {

    private WeakReference<Activity> activityRef;

    public BaseLoginView(Activity activity) {
        super(activity);
        activityRef = new WeakReference<Activity>(activity);
    }
    public BaseLoginView(Context context) {
        super(context);
    }

    public BaseLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseLoginView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** The ui name of showLoginError(int, String), which the login presenters call. */
    public void showErrorCode(int code, String msg) {
        showLoginError(code, msg);
    }

    /** The ui name of showLoginErrorDialog(int, String), which the SMS-code presenter calls. */
    public void onLoginBack(int code, String msg) {
        showLoginErrorDialog(code, msg);
    }

    //登录检查错误结果
    public void showLoginError(final int errorCode, final String msg) {
        LoadingDialogUtils.dismiss();
        // The toast shows the code before the message, and the same pair is reported as
        // "code,msg", so 1001 and "timeout" are sent as "1001,timeout".
        ToastUtils.toastShow(getContext(), "错误码：" + errorCode + "  " + msg);
        Boom.create("login").status(false).message(errorCode + "," + msg).endEvent();
    }


    //登录结果根据接口和判断逻辑需要，LoginInfoBean对应所有登录-》提交参数返回的bean
    public void onLoginSuccess(final LoginInfoBean infoBean) {
        LoadingDialogUtils.dismiss();
        // Saves the returned user name and password before the session bean is set; this base does
        // not finish the login flow, so subclasses such as PhoneCodeLoginView call LoginController
        // after super.
        LoginInfoUtils.addLoginInfoToSDCard(
                getActivityReference(),
                infoBean.getData().getUname(),
                infoBean.getData().getPwd(),
                true);

        TwBaseInfo.gSessionObj.setInfoBean(getContext(), infoBean);

        reportLoginEvent(infoBean);


    }

    /** Sends the "login" event: the login answer without the password. */
    public static void reportLoginEvent(LoginInfoBean infoBean) {
        Gson gson = new Gson();
        // The bean becomes a JSON tree so the password can be dropped from the copy that is sent
        // while the bean itself stays untouched; a data object holding uname and pwd is reported
        // with only uname.
        JsonObject event = gson.toJsonTree(infoBean).getAsJsonObject();
        event.getAsJsonObject("data").remove("pwd");
        Boom.create("login").message(gson.toJson(event)).endEvent();
    }


    public void showLoginErrorDialog(int errorCode, String msg) {
        Boom.create("login").status(false).message(errorCode + "," + msg).endEvent();

        LoadingDialogUtils.dismiss();
        // A null reference means the view was built with a Context constructor, so only a toast is
        // shown; a cleared reference means the Activity is gone, and then nothing is shown.
        if (activityRef == null) {
            ToastUtils.toastShow(getContext(), "context not a activity");
            return;
        }

        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        String showStr = "亲爱的玩家，您好！登录异常，如有需要请联系客服\n错误码：" + errorCode + "\n" +msg;
        final TwCommomDialog dialog = new TwCommomDialog();
        // Cancelable single-button dialog tagged "onAuthResult"; the button only closes it, and an
        // error while dismissing is printed instead of leaving the click handler.
        dialog.setContent(showStr).setDiaCancelable(true).setShowOneBtn(true).setLiftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }).show(activityRef.get().getFragmentManager(), "onAuthResult");
    }

    public boolean isPassportCheckEnabled(Context context) {
        boolean result = false;
        // Reads the init answer cached as JSON under INITLOGINDATA; with nothing cached or a null
        // parse the check stays off, and only a passportCheck of exactly 1 turns it on.
        String data = (String) SPUtils.get(context, "INITLOGINDATA", "");
        if(TextUtils.isEmpty(data) == false) {
            InitBean mBean = JsonUtils.fromJson(data, InitBean.class);
            if(mBean != null && mBean.getData().getUiConfig().getPassportCheck() == 1) {
                result = true;
            }
        }
        return  result;
    }

    public Activity getActivityReference() {
        return activityRef.get();
    }
}
