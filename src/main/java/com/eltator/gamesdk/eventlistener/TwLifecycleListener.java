/*
 * Framework lifecycle observer whose only working callbacks are onApp and onActivityResult; every
 * other hook is empty. At application start it reads a one-login app id from the SDK metadata and,
 * if one is present, initializes the one-login helper and prefetches a token. On activity results
 * it turns payment extras into a status code and message, reports success or cancel to the plugin
 * result listener, and posts a PayResultEvent on the default EventBus.
 */
package com.eltator.gamesdk.eventlistener;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.eventbus.event.PayResultEvent;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleObserver;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.model.bo.Intention;
import com.eltator.gamesdk.onelogin.TwOneLoginManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.LogUtil;
import de.greenrobot.event.EventBus;

public class TwLifecycleListener implements FrameworkLifecycleObserver {

    @Override
    public boolean onSelf() {
        return true;
    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void onApp(Application component) {
        // Metadata is checked for null before it is read, and without a non-empty app id one-login
        // setup is skipped entirely.
        if(TWSDK.getInstance().getMetaData() != null){
            //获取appid
            String appId = TWSDK.getInstance().getMetaData().getString("ELTATOR_ONELOGIN_APPID");
            if(!TextUtils.isEmpty(appId)) {
                // The steps run in order: manager init, then helper init with the Application and
                // app id, then the token prefetch.
                TwOneLoginManager.getInstance().init();
                //初始化一键登录
                TwOneLoginManager.getInstance().getHelper().init(component,appId);
                //预取Token
                TwOneLoginManager.getInstance().getHelper().preGetToken();
            }
        }
    }

    @Override
    public void onInterceptInit(Activity activity, Runnable callback) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onInit(Activity activity) {

    }

    @Override
    public void onIntent(Intention intention) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Activity activity) {

    }

    @Override
    public void onExit(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onLogout(Activity activity) {

    }

    @Override
    public void onRegister(Intention intention) {

    }

    @Override
    public void onLogin(Intention intention) {
    }

    @Override
    public void onPurchase(Intention intention) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRequestLogin(Activity activity) {
    }

    @Override
    public void onRequestPurchase(Activity activity, Intention intention) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
       // Every result is forwarded whatever its request code or activity, so all filtering happens
       // inside payActivityResult.
       payActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onGameAction(Intention intention) {
    }

    @Override
    public void onCheckout(Intention intention) {

    }

    private void payActivityResult(int requestCode, int resultCode, Intent data){
        LogUtil.e("requestCode : " + requestCode);
        LogUtil.e("resultCode : " + resultCode);
        // Results are ignored unless the pay dialog flag is set.
        if(Constants.TWPAYDIALOGSHOWING) {

            // Parsing continues only for channel id "1" or "68", or when the configured channel
            // value is 1.
            if (TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.getChannelConfigured() == 1){
                // With no result Intent, no listener is called and no event is posted.
                if (data == null) {
                    LogUtil.i("data == null");
                } else {
                    String msg = "";
                    // 10033 and an empty message remain, and are still posted, when the code is
                    // non-empty but matches none of the branches below.
                    int status = 10033;

                    String respCode = data.getExtras().getString("resultCode");
                    LogUtil.i("requestCode : " + requestCode);
                    LogUtil.i("resultCode : " + resultCode);

                    LogUtil.i("respCode : " + respCode);
                    // Falls back to the pay_result extra when resultCode is missing or empty.
                    if (TextUtils.isEmpty(respCode)) {
                        respCode = data.getExtras().getString("pay_result");
                    }
                    if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
                        msg = "支付成功";
                        status = 10;
                        SDKPlugin.getInstance().getPluginResultListener().onResult(status, "pay success");

                    } else if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("cancel") || TextUtils.isEmpty(respCode) || respCode.equals("NOTPAY")) {
                        // Reached for cancel in any case, for a code missing from both extras, or
                        // for an exact NOTPAY; lowercase notpay skips this branch and ends with
                        // status 10033.
                        msg = "支付取消";
                        status = 33;
                        SDKPlugin.getInstance().getPluginResultListener().onResult(status, "pay cancel");
                    } else if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("fail")) {
                        // Matches fail in any case; this branch only sets status and message,
                        // since the plugin listener is called just for success and cancel.
                        msg = "支付失败";
                        status = 11;

                    }
                    // Posted for every non-null result that passes the flag and channel checks,
                    // whichever branch set the status.
                    EventBus.getDefault().post(new PayResultEvent(status, msg));
                }
            }
        }
    }
}
