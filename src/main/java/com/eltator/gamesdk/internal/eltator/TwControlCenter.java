/*
 * Central entry point whose one shared instance forwards account logins to LoginController, reads
 * the session's account name, opens the payment dialog and handles deep links. handleDeeplink
 * parses the link's query and, for os=1 and type=1, queues two messages on floatHandler. The first
 * attaches the floating window after a second, and the second removes it thirty minutes later. The
 * enabled flag is only stored and read back here.
 */
package com.eltator.gamesdk.internal.eltator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.TwVersion;
import com.eltator.core.DeepLinkFloatWindow;
import com.eltator.gamesdk.proguard.PayDialogFragment;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.ui.LoginController;

public class TwControlCenter {

    private static final String TAG = "TwControlCenter";
    private boolean enabled = true;
    private static TwControlCenter instance;

    /**
     * 30 × 60000 = 1,800,000 ms, the delay after which message 1 removes the floating window.
     */
    private final int linkFloatTimeoutMs = 30 * 60000;

    /**
     * Message 0 attaches the floating window to TwBaseInfo.gContext, which must be an Activity for
     * the cast to succeed. Message 1 dismisses the window.
     */
    private final Handler floatHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 0) {
                DeepLinkFloatWindow.getInstance().attach((Activity) TwBaseInfo.gContext);//展示悬浮框
            } else if (msg.what == 1) {
                DeepLinkFloatWindow.getInstance().dismissFloat();//销毁悬浮框
            }
        }
    };

    /**
     * Created on the first call and returned unchanged on every later call.
     */
    public static TwControlCenter getInstance() {
        if (instance == null) {
            instance = new TwControlCenter();
        }
        return instance;
    }

    /**
     * Returns the session's user name, or an empty string when there is no session or reading it
     * throws. The context argument is not used.
     */
    public String getAccount(Context context) {
        try {
            if (TwBaseInfo.gSessionObj != null) {
                return TwBaseInfo.gSessionObj.getUname();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("eltator", "getAccount:LoginReturn is null");
        }
        return "";
    }

    public void login(Context context, String account, String password, boolean isShowMarketLoginTips, String loginType) {
        LoginController.getInstance().loginByAccount(context, account, password, isShowMarketLoginTips, loginType);
    }

    /**
     * Makes the same call as login, with no extra state reset before retrying.
     */
    public void loginAgain(Context context, String account, String password, boolean isShowMarketLoginTips, String loginType) {
        login(context, account, password, isShowMarketLoginTips, loginType);
    }

    /**
     * The pay parameters go into the fragment arguments under "TWPayParams" as a Serializable. The
     * context must be an Activity for the casts below. A new fragment is built on every call and
     * added under the tag "twPayDialog".
     */
    public void showPayDialog(Context context, TWPayParams twPayParams) {
        PayDialogFragment payDialog = new PayDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("TWPayParams", twPayParams);
        payDialog.setArguments(arguments);
        if (!payDialog.isAdded() && !payDialog.isVisible() && !payDialog.isRemoving()) {
            ((Activity) context).getFragmentManager().beginTransaction().add(payDialog, "twPayDialog").commitAllowingStateLoss();
        } else {
            ((Activity) context).getFragmentManager().beginTransaction().show(payDialog).commitAllowingStateLoss();
        }
    }

    @Deprecated
    public void showPayNewDialog(Context context, TWPayParams twPayParams) {
        PayDialogFragment payDialog = new PayDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("TWPayParams", twPayParams);
        payDialog.setArguments(arguments);
        if (!payDialog.isAdded() && !payDialog.isVisible() && !payDialog.isRemoving()) {
            ((Activity) context).getFragmentManager().beginTransaction().add(payDialog, "twPayNewDialog").commitAllowingStateLoss();
        } else {
            ((Activity) context).getFragmentManager().beginTransaction().show(payDialog).commitAllowingStateLoss();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getVersionCode() {
        return TwVersion.getVersionCode() + "";
    }

    /**
     * If os or type is missing or not numeric, Integer.valueOf throws; the catch only logs it, so
     * nothing is shown. For example, os=1&type=2 parses but schedules nothing.
     */
    public void handleDeeplink(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            Log.i("twDeeplink", uri.toString() + ":" + uri.getHost());
            try {
                int os = Integer.valueOf(uri.getQueryParameter("os"));
                int type = Integer.valueOf(uri.getQueryParameter("type"));
                Log.i("twDeeplink", "dispatchUribuffer:" + os + "type:" + type);
                if (os == 1 && type == 1) {
                    // Sends message 0 after 1000 ms and message 1 after 1,800,000 ms. A second
                    // matching link queues another pair without removing the first.
                    floatHandler.sendEmptyMessageDelayed(0, 1000);//收到消息1s后
                    floatHandler.sendEmptyMessageDelayed(1, linkFloatTimeoutMs);//30分钟后，销毁浮点
                }
            } catch (Exception e) {
                Log.e("TwControlCenter", "Uri Parse Error");
            }
        }
    }
}
