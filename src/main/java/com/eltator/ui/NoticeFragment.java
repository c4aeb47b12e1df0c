/*
 * Shows the notice page in a WebView. The URL arrives as a NoticeBean on the EventBus, and only
 * the first entry is used. When a session exists and the URL lacks phpsessid= or time=, the URL is
 * wrapped behind loginUrlPrefix. Links that contain the notice URL stay in this WebView, and any
 * other link opens TwCommonWebActivity. The inflated view is kept across view recreations. The
 * EventBus is registered in onCreateView and unregistered in onDestroyView, so events arrive only
 * while the view exists.
 */
package com.eltator.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.internal.MD5;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

public class NoticeFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
    public View noticeView;
    public WebView webView;
    /**
     * Set from the first NoticeBean entry. The web client keeps every URL that contains it inside
     * this page.
     */
    public String noticeUrl;
    /**
     * Filled by either onAttach overload and used as the Intent context when links open a new
     * activity.
     */
    public Context context;
    // Prefix that logs the current session into the site before opening the url appended to it
    // (encoded, as one parameter)
    public final String loginUrlPrefix = TwBaseInfo.gSessionObj == null ? "" : "https://www.gamesdk.example/api/hdlogin/sdk_android.php?phpsessid=" + TwBaseInfo.gSessionObj.getSessionid() + "&userid="
            + TwBaseInfo.gSessionObj.getUid() + "&time=" + System.currentTimeMillis() / 1000
                    + "&sign=" + MD5.getMD5String(TwBaseInfo.gSessionObj.getSessionid() + System.currentTimeMillis() / 1000
                    + TwBaseInfo.gSessionObj.getUid() + "YOUR_SIGN_KEY") + "&url=";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The register here pairs with the unregister in onDestroyView. Registering lets
        // onEventMainThread receive NoticeBean posts on the main thread.
        EventBus.getDefault().register(this);
        // The inflated view is reused after the first creation, so the loaded page survives view
        // recreation.
        if (noticeView == null) {
            noticeView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_notice_newmessage"), null);
        }
        // A view can have only one parent, so the kept view must leave its old container before it
        // is returned again.
        ViewGroup parent = (ViewGroup) noticeView.getParent();
        if (parent != null) {
            parent.removeView(noticeView);
        }
        // Runs on every view creation and re-binds webView and its settings to the kept view.
        initWebView(noticeView);
        noticeView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return noticeView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(NoticeBean bean) {
        // A null bean, null data or an empty list leaves the current page unchanged.
        if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
            noticeUrl = bean.getData().get(0).getURL();
            String realLoadUrl = bean.getData().get(0).getURL();
            if (TwBaseInfo.gSessionObj != null && TwBaseInfo.gSessionObj.getUid() != null) {
                // A URL is wrapped when either phpsessid= or time= is missing. For example, a URL
                // with only phpsessid= is still wrapped, and Uri.encode makes it a single url
                // parameter of the prefix.
                if (!realLoadUrl.contains("phpsessid=") || !realLoadUrl.contains("time=")) {
                    realLoadUrl = loginUrlPrefix + Uri.encode(realLoadUrl);
                } else {
                    Log.i("gamesdk", "all params url");
                }
                webView.loadUrl(realLoadUrl);
            } else {
                // Without a session or user id, the URL loads as given.
                webView.loadUrl(realLoadUrl);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        // Global layout fires on every layout pass. The report is sent on the first pass where the
        // fragment is visible, then the listener removes itself. removeOnGlobalLayoutListener
        // needs API 16, hence the annotation.
        if (!isVisible()) {
            return;
        }
        LogReportUtils.getDefault().onIntervalReport("480");
        if (noticeView != null) {
            noticeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void initWebView(View contentView) {
        // This addRInfo overload resolves the id without a Context.
        webView = contentView.findViewById(TwUtils.addRInfo("id", "eltator_wv_notice"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached pages are shown when present, even if stale, and the network is used only on a
        // cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new NoticeWebViewClient());
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(70);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    public class NoticeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The method always returns true, so the WebView never follows a link by itself.
            // Notice links are loaded explicitly here, and all other links go to a separate
            // activity.
            if (url.contains(noticeUrl)) {
                view.loadUrl(url);
            } else {
                // A click after the fragment has detached is swallowed.
                if (getActivity() == null) {
                    return true;
                }
                // Without a session, an outside link is dropped and nothing opens. With a session,
                // it is wrapped by the same rule as onEventMainThread.
                if (TwBaseInfo.gSessionObj != null && TwBaseInfo.gSessionObj.getUid() != null) {
                    if (!url.contains("phpsessid=") || !url.contains("time=")) {
                        url = loginUrlPrefix + Uri.encode(url);
                    } else {
                        Log.e("gamesdk", "in params url");
                    }
                    startActivity(new Intent(context, TwCommonWebActivity.class).putExtra("url", url));
                }
            }
            return true;
        }
    }
}
