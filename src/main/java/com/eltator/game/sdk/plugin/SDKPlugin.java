package com.eltator.game.sdk.plugin;

import android.app.Activity;

import com.eltator.game.sdk.TWPay;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUser;
import com.eltator.game.sdk.connect.TwConnectSDK;

/**
 * The game's door into the SDK: it starts the SDK, hands out the user and pay calls and keeps
 * the game's result listener.
 */
public class SDKPlugin {
    private static SDKPlugin instance;
    private PluginResultListener pluginResultListener;

    public static SDKPlugin getInstance() {
        if (instance == null) {
            instance = new SDKPlugin();
        }
        return instance;
    }

    /**
     * Starts the SDK from the game's main Activity. The listener gets every result.
     */
    public void init(Activity activity, PluginResultListener listener) {
        this.pluginResultListener = listener;
        TWSDK.getInstance().init(activity);
        TwConnectSDK.getInstance().init(activity);
    }

    public PluginResultListener getPluginResultListener() {
        return pluginResultListener;
    }

    public TWUser getUser() {
        return TwConnectSDK.getInstance();
    }

    public TWPay getPay() {
        return TwConnectSDK.getInstance();
    }

    /**
     * What the SDK hands back to the game.
     */
    public interface PluginResultListener {

        /**
         * Pay results: 10 "pay success", 11 "pay fail", 33 "pay cancel".
         */
        void onResult(int code, String msg);

        void onLoginSuccess(String json, String loginType);

        void onLogout();

        void onRealNameSuccess(int code, int age);

        void onUpdateLoginInfo();

        void checkOrderResult(int orderIdHash, String json);

        void deleteDatabaseOrder(TWPayParams params);
    }
}
