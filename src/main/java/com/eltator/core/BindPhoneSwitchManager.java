/*
 * Caches the last server reply on when to prompt the user to bind a phone, and shows the SDK's
 * bind-phone dialog at matching points. resetOnEvent is the entry point. It may first zero the
 * cached switches. Then, if a logged-in user with a token exists, it posts that token. A
 * successful reply replaces the cached bean and runs checkBindPhone for the same event, which
 * opens the dialog when that event's switch is nonzero. Called directly, checkBindPhone uses
 * whatever bean is cached.
 */
package com.eltator.core;

import android.app.Activity;
import android.text.TextUtils;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BindPhoneSwitchBean;
import com.eltator.gamesdk.utils.LogUtil;

public class BindPhoneSwitchManager {
    //登录后
    public final static int TYPE_AFTER_LOGIN = 1;

    //充值前
    public final static int TYPE_BEFORE_RECHARGE = 2;

    //充值后
    public final static int TYPE_AFTER_RECHARGE = 3;

    /**
     * An event for resetOnEvent that clears the switches before reloading; checkBindPhone has no
     * case for it, so it yields 0 and no dialog.
     */
    public final static int TYPE_RESET = 4;

    /**
     * Null until the first successful load; afterwards it is replaced only by a later successful
     * reply.
     */
    private BindPhoneSwitchBean bindPhoneSwitch;
    private static BindPhoneSwitchManager instance;

    public static BindPhoneSwitchManager getInstance() {
        if (instance == null) {
            synchronized (BindPhoneSwitchManager.class) {
                if (instance == null) {
                    instance = new BindPhoneSwitchManager();
                }
            }
        }
        return instance;
    }


    public BindPhoneSwitchBean getBindPhoneSwitch() {
        return bindPhoneSwitch;
    }

    /**
     * Returns 0 when nothing is cached or the type is unknown. It relies on getData() being
     * non-null, which onNext checks before caching.
     */
    public int checkBindPhone(Activity activity, int type) {
        int switchData = 0;
        if (bindPhoneSwitch != null) {
            switch (type) {
                case TYPE_AFTER_LOGIN:
                    switchData = bindPhoneSwitch.getData().getAfter_login();
                    break;
                case TYPE_BEFORE_RECHARGE:
                    switchData = bindPhoneSwitch.getData().getBefore_recharge();
                    break;
                case TYPE_AFTER_RECHARGE:
                    switchData = bindPhoneSwitch.getData().getAfter_recharge();
                    break;
            }
            showBindPhoneDialog(activity, switchData);
        }
        return switchData;
    }

    public void resetOnEvent(final Activity activity, int event) {
        if (activity == null) {
            return;
        }

        // Because the switches are zeroed before the reload, a failed reload leaves them off, so
        // later checks show nothing.
        if (event == TYPE_RESET) {
            if (bindPhoneSwitch != null) {
                bindPhoneSwitch.getData().setAfter_login(0);
                bindPhoneSwitch.getData().setBefore_recharge(0);
                bindPhoneSwitch.getData().setAfter_recharge(0);
            }
        }

        // With no user or token nothing loads, and a reset still leaves the switches zeroed.
        if (TWSDK.getInstance().getUser() == null || TextUtils.isEmpty(TWSDK.getInstance().getUser().getToken())) {
            return;
        }
        loadBindPhoneSwitch(activity, event, TWSDK.getInstance().getUser().getToken());
    }

    /**
     * Loads the switches from the server for the user's token, then shows the reminder for the
     * event when its switch is on.
     */
    private void loadBindPhoneSwitch(final Activity activity, final int event, String token) {
        TwHttpUtils.getInstance().postV2()
                .url("https://sdkapi.gamehost.example/v2022/user/bind_phone_switch")
                .setEncrypt(true)
                .addParams("token", token)
                .build()
                .execute(new BaseCallback<BindPhoneSwitchBean>(BindPhoneSwitchBean.class) {
                    @Override
                    public void onNext(BindPhoneSwitchBean bean) {
                        // Only a reply with error code 0 and data is cached; any other reply keeps
                        // the earlier bean.
                        if (bean.getErrorCode() == 0 && bean.getData() != null) {
                            bindPhoneSwitch = bean;
                            checkBindPhone(activity, event);
                        }
                    }

                    @Override
                    public void onError(int code, String error, String url, String p) {
                        LogUtil.e("bind phone switch: " + code + " " + error);
                    }
                });
    }

    private void showBindPhoneDialog(final Activity activity, int switchType) {
        // 0 means off for this event; any other value opens the dialog.
        if (switchType == 0) {
            return;
        }
        SDKPlugin.getInstance().showBindPhoneDialog(activity);
    }
}
