/*
 * Shows a web page in a dialog on the login screen, with the page URL passed as the tag argument
 * of show and a close icon that dismisses it. Navigation to any other URL opens
 * TwCommonWebActivity instead of loading in the dialog, and the title colour depends on the
 * channel.
 */
package com.eltator.gamesdk.proguard;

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
 * 描述：登录页面提示框
 */

public class NoticeBeforeLoginDialog extends BaseDialogFragment {
    /**
     * Holds the show tag; initView reads it for the first load, and the link handler compares each
     * navigation against it.
     */
    private String     url;
    private WebView    webView;
    private ImageView  closeButton;
    private TextView   titleText;

    @Override
    public void dismiss() {
        super.dismiss();
        Log.i("eltator", "news dialog dismiss");
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_notice_beforelogin";
    }

    @Override
    public void initView(View view) {
        webView = view.findViewById(TwUtils.addRInfo("id", "eltator_webview_notice"));
        
        closeButton = view.findViewById(TwUtils.addRInfo("id","eltator_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoticeBeforeLoginDialog.this.dismiss();
            }
        });

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 开启JavaScript支持
        webView.getSettings().setJavaScriptEnabled(true);
        // 支持通过JS打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // This second layout algorithm call overrides the SINGLE_COLUMN value set above.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.loadUrl(url);
        // Every path returns true, so the WebView never follows a link by itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no live host activity, the navigation is dropped.
                if(getActivity()==null||getActivity().isFinishing()){
                    return true;
                }
                // A link equal to the starting URL reloads here; any other string opens a separate
                // web screen.
                if(!url.equals(NoticeBeforeLoginDialog.this.url)){
                    getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url",url));
                }else{
                    view.loadUrl(url);
                }
                return true;
            }
        });
        titleText = view.findViewById(TwUtils.addRInfo("id","eltator_tv_top_title"));
        
        // Channels other than "1", "68" and the isEltator case get a flat title colour.
        if(!(TwBaseInfo.gChannelId.equals("1")||TwBaseInfo.gChannelId.equals("68")||ChannelControlManager.isEltator())){
            titleText.setBackgroundColor(0xFF3389EC);
        }
        
    }

    @Override
    public void show(FragmentManager manager, String s) {

        super.show(manager,s);
        // Assigned after super.show yet seen by initView, because show only commits a transaction
        // that is executed later.
        url=s;
        Log.e("eltator",url);
    }
}
