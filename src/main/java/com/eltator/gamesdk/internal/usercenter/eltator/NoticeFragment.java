/*
 * Shows the first notice from a NoticeBean event in a WebView and sends other links to a separate
 * web activity. The page subscribes to EventBus while its view exists, and onEventMainThread loads
 * the notice URL once an event arrives. For a signed-in session, that URL is wrapped in a signed
 * login URL unless it already carries session parameters. The same rule applies to links the user
 * taps outside the notice. The root view is kept and reused across view recreation, and the first
 * visible layout sends an interval log report once.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
    private WebView webView;
    private View rootView;
    private Context context;

    /**
     * URL of the notice currently loaded. Links containing it stay in this WebView; all others
     * open in TwCommonWebActivity.
     */
    private String targetUrl;

    /**
     * Built once when the fragment is constructed, from the session at that moment. It holds the
     * session id, the uid, a seconds timestamp and an MD5 sign over those values with a fixed
     * suffix. The target URL is appended, encoded, after the trailing url= parameter. Without a
     * session it is empty, and such URLs are never wrapped.
     */
    private final String baseUrl = TwBaseInfo.gSessionObj == null ? "" : "https://www.gamesdk.example/api/hdlogin/sdk_android.php?phpsessid=" + TwBaseInfo.gSessionObj.getSessionid() + "&userid=" + TwBaseInfo.gSessionObj.getUid() + "&time=" + System.currentTimeMillis() / 1000 + "&sign=" + MD5.getMD5String(TwBaseInfo.gSessionObj.getSessionid() + System.currentTimeMillis() / 1000 + TwBaseInfo.gSessionObj.getUid() + "YOUR_SIGN_SALT") + "&url=";


    private void initWebView(View rootView) {
        // This lookup uses the addRInfo overload without an activity, unlike the layout lookup in
        // onCreateView.
        webView = rootView.findViewById(TwUtils.addRInfo("id", "eltator_wv_notice"));
        webView.getSettings().setJavaScriptEnabled(true);//支持js
        webView.getSettings().setSupportZoom(true); //支持放大缩小
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new NoticeWebViewClient());
        webView.getSettings().setBuiltInZoomControls(false); //设置内置的缩放控件。
        webView.getSettings().setUseWideViewPort(true); //启用宽视口
        webView.setInitialScale(70);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroyView, so each view lifetime
        // subscribes exactly once and events stop once the view is gone.
        EventBus.getDefault().register(this);
        // The inflated root is kept in the field and reused when the view is recreated. It is
        // inflated without a parent so it can be attached wherever the fragment is shown.
        if (rootView == null) {
            rootView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_notice_newmessage"), null);
        }
        // A reused root may still belong to its previous container. It has to be detached before
        // being returned, or adding it again would fail.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initWebView(rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(NoticeBean bean) {
        // Only the first entry of the event data is used; a null or empty list leaves the current
        // page untouched.
        if (bean == null || bean.getData() == null || bean.getData().size() <= 0)
            return;
        targetUrl = bean.getData().get(0).getURL();
        String loadUrl = bean.getData().get(0).getURL();
        if (TwBaseInfo.gSessionObj == null || TwBaseInfo.gSessionObj.getUid() == null) {
            webView.loadUrl(loadUrl);
        } else {
            // URLs that already contain both phpsessid= and time= are loaded as they are. Any
            // other URL is encoded and appended to baseUrl so the page receives the session.
            if (loadUrl.contains("phpsessid=") && loadUrl.contains("time=")) {//url 中有所有必要参数
                Log.i("GameSdk", "all params url");
            } else {
                loadUrl = baseUrl + Uri.encode(loadUrl);
            }
            webView.loadUrl(loadUrl);
        }
    }


    @Override
    public void onGlobalLayout() {
        if (!isVisible()) {
            return;
        }
        // The report is sent on the first layout while visible, after which the listener removes
        // itself. Recreating the view adds the listener again, so each recreation reports once
        // more.
        LogReportUtils.getDefault().onIntervalReport("480");//notice fragment 日志上传
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    class NoticeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never follows a link on its own. Links within
            // the notice are reloaded here, and other links open a new TwCommonWebActivity.
            // Without an activity or a signed-in session, those other links are ignored.
            if (url.contains(targetUrl)) {
                view.loadUrl(url);
            } else {
                if (getActivity() == null || TwBaseInfo.gSessionObj == null || TwBaseInfo.gSessionObj.getUid() == null) {
                    return true;
                }
                if (url.contains("phpsessid=") && url.contains("time=")) {//url 中有所有必要参数
                    Log.e("GameSdk", "in params url : " + url);
                } else {
                    url = baseUrl + Uri.encode(url);
                }
                startActivity(new Intent(context, TwCommonWebActivity.class).putExtra("url", url));
            }
            return true;
        }
    }
}
