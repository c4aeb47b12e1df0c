/*
 * Shows a web page in a dialog. show stores its tag as the page address, and initView, which runs
 * when the view is built after show, loads that address in the WebView. Links to any other address
 * are handed to the web activity, so the dialog only ever displays the notice page. The title
 * colour follows the channel, as it does in AuthenticationDialog.
 */
package com.eltator.ui;

import android.app.FragmentManager;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Web notice dialog. The fragment tag passed to show doubles as the URL to load.
 */
public class NoticeBeforeLoginDialog extends BaseDialogFragment {

    public WebView webView;
    /**
     * Set from the tag by show; initView needs it set before it runs.
     */
    public String url;
    public TextView titleView;
    public ImageView closeView;

    @Override
    public void dismiss() {
        super.dismiss();
        // Logs every dismissal, including the one from the close button.
        Log.i("eltator", "news dialog dismiss");
    }

    @Override
    public void initView(View view) {
        webView = view.findViewById(TwUtils.addRInfo("id", "eltator_webview_notice"));
        closeView = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webView.getSettings().setUseWideViewPort(true); //将图片调整到适合WebView的大小

        // Two layout algorithms are set; the later NARROW_COLUMNS call replaces SINGLE_COLUMN.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true); //设置webview推荐使用的窗口，使html界面自适应屏幕
        // JavaScript is enabled and may open windows without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.loadUrl(url);

        // Only the notice URL itself stays in this WebView; any other link opens in a separate web
        // activity. Returning true stops the WebView from handling the navigation itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Skips navigation if the host activity is gone or finishing, so no activity is
                // started from a dead context.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // The comparison is exact string equality, so the same page with a different
                    // query or fragment counts as another address and opens the web activity.
                    if (!url.equals(NoticeBeforeLoginDialog.this.url)) {
                        getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", url));
                    } else {
                        // A link back to the notice itself reloads it in place.
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });
        titleView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // Channels "1" and "68" and the isEltator case keep the layout's title colour; every other
        // channel gets the blue background.
        if (!(TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator())) {
            // 0xff3389ec is the same colour AuthenticationDialog builds with Color.rgb(0x33, 0x89,
            // 0xEC).
            titleView.setBackgroundColor(0xff3389ec);
        }

    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // The URL is assigned after super.show, because show only commits the transaction and the
        // view is built later.
        super.show(manager, tag);
        url = tag;
        Log.e("eltator", tag);
    }


    @Override
    public String getLayoutId() {
        // The layout's resource name; the views in initView are looked up by id name within it.
        return "eltator_dialog_notice_beforelogin";
    }
}
