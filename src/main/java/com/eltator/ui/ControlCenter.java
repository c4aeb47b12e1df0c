/*
 * Game code calls this singleton to log in, read the current account name, open the payment dialog
 * and handle deep links. Login calls go straight to LoginController.loginByAccount. Payment builds
 * a new PayDialogFragment that carries the TWPayParams as a serializable argument. A deep link
 * with os=1 and type=1 queues two messages on the handler: one attaches a floating window after
 * one second, and the other removes it after linkTimeout.
 */
package com.eltator.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.TwVersion;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.core.DeepLinkFloatWindow;
import com.eltator.gamesdk.internal.com.proguard.PayPresenter;
import com.eltator.gamesdk.proguard.PayDialogFragment;
import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * 用于登录账号、获取用户登录信息、调出支付界面、处理 deeplink 等
 */
public class ControlCenter {
    public static ControlCenter instance;


    public ControlCenter() {
    }

    /**
     * The instance is created on the first call, and every later call returns the same object.
     */
    public static ControlCenter getInstance() {
        if (instance == null) {
            instance = new ControlCenter();
        }
        return instance;
    }

    /**
     * 获取SDK 版本
     *
     * @return 版本代号
     */
    public String getVersionString() {
        // Concatenating with "" turns the version code into its decimal text.
        return TwVersion.getVersionCode() + "";
    }

    /**
     * 默认为true
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置启用状态
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean enabled = true;

    /**
     * 登入账号
     */
    public void login(Context context, String account, String password, boolean isReg, String channelId) {
        loginWithAccount(context, account, password, isReg, channelId);
    }


    /**
     * 返回当前登录的账号名称
     */
    public String getAccountName(Context context) {
        // Returns "" both when there is no session and when reading the name throws.
        try {
            if (null != TwBaseInfo.gSessionObj) {
                return TwBaseInfo.gSessionObj.getUname();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("eltator", "getAccount:LoginReturn is null");
        }

        return "";
    }

    /**
     * 调出支付界面
     */
    public void showPayDialog(final Context context, TWPayParams params) {
        // The fragment is new on every call, so isAdded, isVisible and isRemoving are all false
        // here and the add branch is the one taken.
        final AbsDialogFragmentViewController<PayPresenter> viewController = new PayDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TWPayParams", params);
        viewController.setArguments(bundle);
        if (!viewController.isAdded() && !viewController.isVisible() && !viewController.isRemoving()) {
            // context must be an Activity, otherwise this cast throws ClassCastException.
            FragmentManager manager = ((Activity) context).getFragmentManager();
            manager.beginTransaction().add(viewController, "twPayDialog").commitAllowingStateLoss();
        } else {
            FragmentManager manager = ((Activity) context).getFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.show(viewController).commitAllowingStateLoss();
        }
    }

    /**
     * deeplink 回调处理
     */
    public void handleDeeplink(Intent intent) {
        Uri targetUrl;
        targetUrl = intent.getData();
        // 判断是否为空
        if (targetUrl != null) {
            Log.i("twDeeplink", targetUrl.toString() + ":" + targetUrl.getHost());

            try {
                // Integer.valueOf throws when a parameter is missing or not numeric, and the catch
                // below only logs, so such links are ignored. For example, "?os=1&type=1" queues
                // both messages, while "?os=2&type=1" does nothing.
                int os = Integer.valueOf(targetUrl.getQueryParameter("os"));
                int type = Integer.valueOf(targetUrl.getQueryParameter("type"));
                Log.i("twDeeplink", "dispatchUribuffer:" + os + "type:" + type);
                if (os == 1 && type == 1) {
                    // Message 0 fires after 1000 ms, and message 1 fires after linkTimeout, which
                    // is 1,800,000 ms (30 minutes).
                    handler.sendEmptyMessageDelayed(0, 1000);
                    handler.sendEmptyMessageDelayed(1, linkTimeout);
                }
            } catch (Exception e) {
                Log.e("TwControlCenter", "Uri Parse Error");
            }
        }

    }

    public static final String TAG = "TwControlCenter";
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * ControlCenter, and messages run on that thread.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // TwBaseInfo.gContext is cast to Activity, so it must hold an Activity when
                    // the message fires.
                    DeepLinkFloatWindow.getInstance().attach((Activity) TwBaseInfo.gContext);
                    break;
                case 1:
                    DeepLinkFloatWindow.getInstance().dismissFloat();
                    break;
            }
        }
    };
    public final int linkTimeout = 1800000;

    /**
     * 账号密码形式登录
     */
    public void loginWithAccount(Context context, final String account, final String password, final boolean isReg, String channelId) {
        LoginController.getInstance().loginByAccount(context, account, password, isReg, channelId);
    }

}
