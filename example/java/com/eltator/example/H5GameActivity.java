/*
 * Extends GameActivity so the SDK start-up and lifecycle forwarding still run, then swaps the
 * content view for a WebView that loads PAGE. The page's button calls eltatorAd.requestAd, AdJs
 * receives it and hands it to ADBridge on the UI thread, and the page's ad_callback appends each
 * JSON reply to its log.
 */
package com.eltator.example;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.eltator.gamesdk.webview.js.ADBridge;

/**
 * The H5 variant of the example game: the game's page runs in a WebView, and the page asks for a
 * rewarded video through the SDK's ADBridge; the SDK answers the page with ad_callback(json).
 */
public class H5GameActivity extends GameActivity {

    /**
     * The button asks for ad ID reward_1; ad_callback adds every reply on its own line in the pre
     * element.
     */
    static final String PAGE = "<html><body>"
            + "<button id='ad' onclick=\"eltatorAd.requestAd('reward_1')\">看广告领奖励</button>"
            + "<pre id='log'></pre>"
            + "<script>function ad_callback(r){document.getElementById('log').textContent += JSON.stringify(r) + '\\n';}</script>"
            + "</body></html>";

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so SDKPlugin init happens here too; the setContentView below
        // replaces the parent's FrameLayout.
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // Both ADBridge.init calls run before the page loads, so a click can only reach a bridge
        // that has been given the Application and this WebView.
        ADBridge.init(getApplication());
        ADBridge.init(this, webView);
        // Added before loadDataWithBaseURL so the eltatorAd object exists when the page's script
        // runs.
        webView.addJavascriptInterface(new AdJs(), "eltatorAd");
        webView.loadDataWithBaseURL(null, PAGE, "text/html", "utf-8", null);
    }

    /** What the page calls: eltatorAd.requestAd(adId). */
    public class AdJs {
        @JavascriptInterface
        public void requestAd(final String adId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ADBridge.getInstance().requestAd(H5GameActivity.this, adId);
                }
            });
        }
    }
}
