/*
 * Shows one web page full screen under a title bar. onCreate resolves the layout and views by name
 * through TwUtils.addRInfo and sets up the WebView. It then reports the optional action extra
 * through LogReportUtils and loads the url extra. The page title fills the title view as it
 * arrives. The back key steps back through the WebView's history before it closes the screen,
 * while the on-screen back button always closes it, and onDestroy frees the WebView.
 */
package com.eltator.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Full-screen web page of the SDK (agreements, customer service, the game's web centre, notices).
 * Extras: "url" (the page), "action" (a report id sent when the page opens).
 */
public class TwCommonWebActivity extends Activity implements View.OnClickListener {
    public static final String URL_KEY = "url";
    public static final String ACTION_KEY = "action";

    private WebView webView;
    private ImageView backButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TwUtils.addRInfo(this, "layout", "eltator_activity_common_web"));
        webView = findViewById(TwUtils.addRInfo(this, "id", "eltator_webview"));
        backButton = findViewById(TwUtils.addRInfo(this, "id", "eltator_iv_back"));
        titleView = findViewById(TwUtils.addRInfo(this, "id", "eltator_tv_title"));
        backButton.setOnClickListener(this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode scales a page laid out wider than the screen down to
        // the screen's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links stay inside this page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links are loaded into this same WebView. Any other scheme returns
                // false, which leaves the WebView to go on with its own default handling of that
                // link.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each title the page reports replaces the text in the title bar, so the bar
                // follows in-page navigation.
                titleView.setText(title);
            }
        });

        // The report goes out before the page starts loading, and only when the action extra is
        // non-empty.
        String action = getIntent().getStringExtra(ACTION_KEY);
        if (!TextUtils.isEmpty(action)) {
            LogReportUtils.getDefault().onIntervalReport(action);
        }
        // Without a url extra the screen opens with an empty WebView.
        String url = getIntent().getStringExtra(URL_KEY);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history. Only when there is nothing to go back to does
        // the key fall through to the default, which finishes the Activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so it is released while the Activity is
        // still being torn down.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
