/*
 * Shows a web page inside the SDK's fragment stack, loading either a URL or wrapped HTML from the
 * arguments. onCreateView finds the views, and onViewCreated sets the title and builds a WebView
 * at runtime in the container. The URL gets appid and session parameters appended, as the
 * "centerTwSDK" JavaScript object also does for URLs a page opens. File pickers go out as a
 * chooser with request code 0 and return through onActivityResult to whichever callback field is
 * pending. The back key and back button step through history before popping the fragment, and
 * releaseWebView rebuilds the WebView from the same arguments.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwUtils;

public class WebFragment extends AbsFragmentController implements View.OnClickListener {
    public static final String TAG = "ChildPageWebViewFragment";
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";
    /**
     * Read only when URL_KEY is empty or absent; the text is passed through wrapHtml before
     * loading.
     */
    public static final String HTML_CONTENT_KEY = "html_content";
    /**
     * When true the title bar is hidden; when absent or false the layout's visibility is kept.
     */
    public static final String HIDE_TITLE_BAR_KEY = "hide_titleBar";

    public RelativeLayout titleBar;
    public TextView titleView;
    public ImageView backButton;
    public FrameLayout webContainer;
    public WebView webView;
    public ProgressBar progressBar;

    /**
     * Pending callback from the single-Uri chooser signatures; delivered and cleared in
     * onActivityResult.
     */
    public ValueCallback<Uri> filePathCallback;
    /**
     * Pending callback from onShowFileChooser; cleared after delivery so a later result cannot
     * reach the same callback again.
     */
    public ValueCallback<Uri[]> filePathCallbacks;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The views must be found here, before onViewCreated runs, because updateTitleBar and
        // setupWebView use titleBar, titleView, webContainer and progressBar.
        View root = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_child_page_webview"), container, false);
        titleBar = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_title_bar"));
        titleView = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_title"));
        backButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        webContainer = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_fl_webview"));
        progressBar = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_webview_progress"));
        backButton.setOnClickListener(this);
        return root;
    }

    @Nullable
    @Override
    public AbsViewModel provide() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both read getArguments(), so the fragment must be created with an arguments Bundle;
        // without one these calls throw.
        updateTitleBar();
        setupWebView();
    }

    /**
     * Builds a brand-new WebView on each call, so releaseWebView can reuse it to rebuild; the
     * container is emptied first so only one WebView sits in it.
     */
    private void setupWebView() {
        // 创建 WebView 实例并添加到容器中
        webView = new WebView(getActivity());
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // If the container is missing, the WebView is still configured and loaded but never shown.
        if (webContainer != null) {
            webContainer.removeAllViews();
            webContainer.addView(webView);
        }

        // 设置 WebView 属性
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // TEXT_AUTOSIZING exists only from KitKat on; older versions fall back to SINGLE_COLUMN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false); // 确保允许图片加载
        //兼容http和https混合根据实际需求申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 注入JS对象
        webView.addJavascriptInterface(new JsInterface(getActivity()), "centerTwSDK");

        // A non-empty URL wins; the HTML content is only consulted when URL_KEY is empty or
        // absent.
        String url = getArguments().getString(URL_KEY, "");
        if (!TextUtils.isEmpty(url)) {
            url = appendSessionToUrl(url);
            webView.loadUrl(url);
        } else {
            String htmlContent = getArguments().getString(HTML_CONTENT_KEY, "");
            htmlContent = wrapHtml(htmlContent);
            // With a null base URL and an empty HTML_CONTENT_KEY, the page is just the wrapped
            // empty body.
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        }

        // 页面开始/结束加载时显示或隐藏进度条
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is shown again at every page start and hidden at finish, so each
                // navigation shows its own progress.
                progressBar.setVisibility(View.GONE);
                LogUtil.e("eltator", "加载链接完成  url = " + stripQuery(url));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                LogUtil.e("eltator", "开始加载链接 url = " + stripQuery(url));
            }
        });

        // 被调用来帮助呈现 http 协议 'input type ‘file’ 或信息'选择文件'对话框
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden, but the value is still stored, so a later
                // onPageStarted shows the bar full until new progress arrives.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Only logs, with the query stripped from the URL, and leaves the dialog itself to
                // the default WebChromeClient.
                LogUtil.i("www", "onJsAlert" + stripQuery(url) + "---" + message + "---" + result.toString());
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                LogUtil.i("www", "onJsConfirm" + stripQuery(url) + "---" + message + "---" + result.toString());
                return super.onJsConfirm(view, url, message, result);
            }

            // No @Override: these three signatures are not part of the public WebChromeClient API,
            // unlike onShowFileChooser below; all of them store the single-Uri callback and open
            // the same chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                filePathCallback = uploadMsg;
                showFileChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                LogUtil.i("test", "openFileChooser 1");
                filePathCallback = uploadMsg;
                showFileChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                LogUtil.i("test", "openFileChooser 2");
                filePathCallback = uploadMsg;
                showFileChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the callback will be answered later, which
                // onActivityResult does.
                filePathCallbacks = filePathCallback;
                showFileChooser();
                return true;
            }
        });

        // 下载监听器
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
                // Downloads are not handled in the app: the URL goes to whatever activity views
                // it, and userAgent, mimeType and contentLength are ignored.
                Uri uri = Uri.parse(url);
                LogUtil.i("DownloadListener uri : " + uri);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // 支持访问file协议文件
        if (Build.VERSION.SDK_INT > 15) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }


        // 添加按键监听器，处理返回逻辑
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acts once per press: only the first ACTION_DOWN of the back key is consumed;
                // repeats and all other key events return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 检查 WebView 是否可以返回
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack(); // 返回上一个页面
                    } else {
                        // 作为默认处理，弹出 Fragment
                        getFragmentManager().popBackStack();
                    }
                    return true; // 事件被消耗，不再传递
                }
                return false; // 事件未被消耗，继续传递
            }
        });
    }

    // ========== WebView相关 ========== //

    public void releaseWebView() {
        try {
            if (webView != null) {
                // 清除 WebView 的设置和内容
                webView.setOnKeyListener(null);
                webView.stopLoading();
                webView.removeAllViewsInLayout();
                webView.removeAllViews();
                // 清除 webContainer 中的所有视图
                webContainer.removeAllViews();
                webView.destroy();
                webView = null;

                // 重新创建一个新 WebView
                updateTitleBar();
                setupWebView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择文件
     */
    private void showFileChooser() {
        // Request code 0 here must match the check in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");//从所有类型选取
        startActivityForResult(Intent.createChooser(intent, "选择操作"), 0);
    }

    /**
     * 处理文件回传
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 0 delivers a file. RESULT_CANCELED answers both
        // callbacks with null, whatever the request code. Any other result leaves the callbacks
        // set.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (filePathCallback != null) {
                    Uri result = null;
                    if (data == null || resultCode != Activity.RESULT_OK) {
                        result = null;
                    } else {
                        result = data.getData();
                    }
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }
                if (filePathCallbacks != null) {
                    Uri result = null;
                    if (data == null || resultCode != Activity.RESULT_OK) {
                        result = null;
                    } else {
                        result = data.getData();
                    }
                    // The array callback always gets exactly one element; with no data it receives
                    // {null} rather than a null array.
                    filePathCallbacks.onReceiveValue(new Uri[]{result});
                    filePathCallbacks = null;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (filePathCallback != null) {
                // A cancel still answers the callbacks, so the page's file request gets a null
                // answer instead of staying open.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Same rule as the back key: go back through history first, then pop the fragment.
        if (v == backButton) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                getFragmentManager().popBackStack(); // 返回上一个 Fragment
            }
        }
    }

    /**
     * Its methods are called from page JavaScript, not on the UI thread; the Context argument is
     * not kept. Both methods append session parameters before leaving the page.
     */
    public class JsInterface {

        public JsInterface(Context context) {
        }

        @JavascriptInterface
        public void openExternalBrowser(String url) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            LogUtil.e("eltator", "openExternalBrowser = " + url);
            url = appendSessionToUrl(url);
            LogUtil.e("eltator", "打开外部浏览器 = " + stripQuery(url));
            Uri con = Uri.parse(url);
            intent.setData(con);
            // Opened by whatever app handles ACTION_VIEW for this URL.
            startActivity(intent);
        }

        @JavascriptInterface
        public void openInnerBrowser(String url) {
            LogUtil.e("eltator", "openInnerBrowser = " + url);
            url = appendSessionToUrl(url);
            LogUtil.e("eltator", "打开内部webview = " + stripQuery(url));
            // Opens a new TwCommonWebActivity instead of loading in this WebView, passing the URL
            // under URL_KEY.
            Intent intent = new Intent(getActivity(), TwCommonWebActivity.class);
            intent.putExtra(URL_KEY, url);
            getActivity().startActivity(intent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same teardown as releaseWebView but without a rebuild; if webView is already null, the
        // exception is caught and printed.
        try {
            // 清除 WebView 的设置和内容
            webView.setOnKeyListener(null);
            webView.stopLoading();
            webView.removeAllViewsInLayout();
            webView.removeAllViews();
            // 清除 webContainer 中的所有视图
            webContainer.removeAllViews();
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ========== 工具类方法 ========== //

    // 动态更新标题栏显示
    private void updateTitleBar() {
        // 根据需求，设置标题栏的显示或隐藏
        boolean hideTitleBar = getArguments().getBoolean(HIDE_TITLE_BAR_KEY, false);
        // Only ever hides the bar; when the flag is false, the layout's visibility stays. The
        // title defaults to an empty string.
        if (hideTitleBar) {
            titleBar.setVisibility(View.GONE);
        }
        // 更新标题
        String title = getArguments().getString(TITLE_KEY, "");
        titleView.setText(title);
    }

    private String wrapHtml(String content) {
        // Fixes the viewport to the device width with user scaling off, and caps images at full
        // width so wide images shrink to fit. The content is inserted into the body as-is.
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head>")
                .append("<meta name=\"viewport\" content=\"width=device-width, ")
                .append("initial-scale=1.0, user-scalable=no\"> ")
                .append("<style>img{max-width: 100%; width:auto; height:auto;}</style>")
                .append("</head><body>")
                .append(content)
                .append("</body></html>");
        return sb.toString();
    }

    // 日志中去掉url的参数部分，避免输出sessionid
    private static String stripQuery(String url) {
        // Example: "page.html?a=1&sessionid=s" is logged as "page.html"; a URL without '?' is
        // returned whole, and null stays null.
        if (url == null) {
            return null;
        }
        int queryIndex = url.indexOf("?");
        return queryIndex == -1 ? url : url.substring(0, queryIndex);
    }

    // 在url中追加appid、sessionid和phpsessid参数
    private String appendSessionToUrl(String url) {
        // Both indexes come from the original URL and are used by both blocks below. Needs
        // TwBaseInfo.gSessionObj to be set; sessionid and phpsessid both carry getSessionid().
        int paramStartIndex = url.indexOf("?");
        int ankIndex = url.indexOf("#");
        // With a '#', the parameters go in front of the fragment, joined with '&' when a '?' comes
        // before the '#' and with '?' otherwise.
        if (url.contains("#")) {
            if (paramStartIndex != -1 && paramStartIndex < ankIndex) {
                url = url.split("#")[0] + "&appid=" + TwBaseInfo.gAppId + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid() + "&phpsessid=" + TwBaseInfo.gSessionObj.getSessionid() + "#" + url.split("#")[1];
            } else {
                url = url.split("#")[0] + "?appid=" + TwBaseInfo.gAppId + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid() + "&phpsessid=" + TwBaseInfo.gSessionObj.getSessionid() + "#" + url.split("#")[1];
            }
        }
        // Without a '#': "a.html" becomes "a.html?appid=A&sessionid=S&phpsessid=S", and
        // "a.html?x=1" becomes "a.html?x=1&appid=A&sessionid=S&phpsessid=S", since its last '?'
        // lies after ankIndex -1.
        if (paramStartIndex == -1)
            url = url + "?appid=" + TwBaseInfo.gAppId + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid() + "&phpsessid=" + TwBaseInfo.gSessionObj.getSessionid();
        else {
            int lastParamStartIndex = url.lastIndexOf("?");
            if (lastParamStartIndex != -1 && lastParamStartIndex > ankIndex) {
                url = url + "&appid=" + TwBaseInfo.gAppId + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid() + "&phpsessid=" + TwBaseInfo.gSessionObj.getSessionid();
            } else {
                url = url + "?appid=" + TwBaseInfo.gAppId + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid() + "&phpsessid=" + TwBaseInfo.gSessionObj.getSessionid();
            }
        }
        return url;
    }

}
