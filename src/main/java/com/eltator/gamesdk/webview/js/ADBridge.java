/*
 * Bridges a WebView page and a reward-video ad API through one lazily created, process-wide
 * instance. That instance stores the Activity and WebView given to init(Activity, WebView).
 * requestAd shows an ad and turns each ad event into a JSON object with a numeric status. callback
 * then pushes that object into the page as the argument of its ad_callback function. Status 1
 * means the ad started, 3 a successful reward, 2 closed and 0 failed. requestAd and callback use
 * the stored activity, so init(Activity, WebView) must come first.
 */
package com.eltator.gamesdk.webview.js;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.eltator.adv.OnShowRewardVideoAdvListener;
import com.eltator.adv.Reward;
import com.eltator.adv.TwAdvApi;
import com.google.gson.Gson;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ADBridge {

    private static ADBridge adBridge = null;
    /**
     * The state text is inserted verbatim as the script argument, so it must be a valid JavaScript
     * expression such as a JSON object.
     */
    private static final String script = "javascript:ad_callback(%s)";
    private Activity activity;
    private WebView webView;

    public static ADBridge getInstance() {
        // The lock makes concurrent first calls share one instance.
        synchronized (ADBridge.class) {
            if (adBridge == null) {
                adBridge = new ADBridge();
            }
        }
        return adBridge;
    }

    public static void init(Activity activity, WebView webView) {
        // Each later call replaces the stored WebView and activity.
        getInstance().webView = webView;
        getInstance().activity = activity;
        TwAdvApi.getInstance().onMainActivityInit(activity);
    }

    public static void init(Application application) {
        TwAdvApi.getInstance().init(application);
    }


    public void callback(final String state) {
        // Does nothing until a WebView is registered. evaluateJavascript must run on the UI
        // thread, which is why the call goes through runOnUiThread; the script's return value is
        // ignored.
        if (webView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For example, state {"status":1} becomes
                    // javascript:ad_callback({"status":1}).
                    webView.evaluateJavascript(String.format(Locale.getDefault(), script, state), new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            });
        }
    }


    public void requestAd(final Context context, String adId) {
        // The stored activity shows the ad; the context argument is used only for toasts.
        TwAdvApi.getInstance().showRewardVideoAdv(activity, adId, new OnShowRewardVideoAdvListener() {
            @Override
            public void onArrived(Reward reward) {
                // An unsuccessful reward sends nothing to the page.
                if (reward.isSuccess()) {
                    Log.i("TwAdvRealize", "发放奖励 " + reward.getTaskId());
                    Toast.makeText(context, "发放奖励", Toast.LENGTH_SHORT).show();
                    // Gson serializes the reward's fields, and status 3 is added to them, so the
                    // page receives both.
                    String json = new Gson().toJson(reward);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        jsonObject.put("status", 3);
                        callback(jsonObject.toString());
                    } catch (JSONException e) {
                        // JSON errors are rethrown unchecked from inside the ad listener.
                        throw new RuntimeException(e);
                    }

                }
            }

            // 广告开始
            @Override
            public void onStart() {
                Log.i("TwAdvRealize", "广告播放");
                Toast.makeText(context, "广告播放", Toast.LENGTH_SHORT).show();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", 1);
                    callback(jsonObject.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            // 广告失败
            @Override
            public void onFail(int code, String msg) {
                // The failure code and message are not forwarded; the page sees only status 0.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", 0);
                    callback(jsonObject.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onClose() {
                Log.i("TwAdvRealize", "广告关闭");
                Toast.makeText(context, "广告关闭", Toast.LENGTH_SHORT).show();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", 2);
                    callback(jsonObject.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


}
