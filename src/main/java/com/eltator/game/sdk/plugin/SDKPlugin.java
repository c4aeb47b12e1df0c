/*
 * Keeps one process-wide plugin object that the game uses to start the SDK, reach the user and pay
 * interfaces, and receive results. init stores the game's listener first and then starts TWSDK and
 * TwConnectSDK with the same Activity. Because other code reads that listener through
 * getPluginResultListener, it is null until init has run. showBindPhoneDialog reads the logged-in
 * session from TwBaseInfo.gSessionObj, so it belongs after a login. getUser and getPay both return
 * the one TwConnectSDK object, which serves both roles.
 */
package com.eltator.game.sdk.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.eltator.game.sdk.TWPay;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUser;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.CheckBindPhoneBean;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.ui.BindPhoneTipsDialog;

/**
 * The game's door into the SDK: it starts the SDK, hands out the user and pay calls and keeps
 * the game's result listener.
 */
public class SDKPlugin {
    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static SDKPlugin instance;
    /**
     * Set only by init and never cleared here; it stays null if init is never called.
     */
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

    /**
     * The bind-phone reminder: asks the server whether the player has bound a phone and, if not,
     * shows the reminder it sends.
     */
    public void showBindPhoneDialog(final Activity activity) {
        // The session id is read from TwBaseInfo.gSessionObj at call time, so the request carries
        // whatever session is current when this runs.
        TwHttpUtils.getInstance().postV2()
                .url("https://sdkapi.gamehost.example/v2022/user/check_bind_phone")
                .setEncrypt(true)
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .build()
                .execute(new BaseCallback<CheckBindPhoneBean>(CheckBindPhoneBean.class) {
                    @Override
                    public void onNext(CheckBindPhoneBean bean) {
                        // The reminder shows only when all four hold: error code 0, data present,
                        // is_bind equal to 0 and tips present. Any other answer, for example a
                        // bound phone with is_bind 1, shows nothing.
                        if (bean.getErrorCode() == 0 && bean.getData() != null && bean.getData().getIs_bind() == 0 && bean.getData().getTips() != null) {
                            BindPhoneTipsDialog dialog = new BindPhoneTipsDialog();
                            Bundle arguments = new Bundle();
                            // The tips object goes to the dialog whole, as a Serializable argument
                            // under the dialog's own key.
                            arguments.putSerializable(BindPhoneTipsDialog.bindPhoneKey, bean.getData().getTips());
                            dialog.setArguments(arguments);
                            dialog.show(activity, "twBindPhoneTipsDialog");
                        }
                    }

                    @Override
                    public void onError(int code, String error, String url, String p) {
                        // A transport failure is only logged, with its code and text; the game
                        // gets no callback and no dialog.
                        LogUtil.e("check bind phone: " + code + " " + error);
                    }
                });
    }

    /**
     * The same TwConnectSDK object is returned here and by getPay, so user and pay calls share one
     * state.
     */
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
