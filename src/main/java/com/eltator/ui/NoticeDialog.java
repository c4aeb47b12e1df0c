/*
 * Displays a web page in a dialog with a close button and a title bar whose colour depends on the
 * channel. The dialog is sized from an aspect_ratio argument. The page URL is the tag given to
 * show, which is kept in url and loaded by initView. Navigation to any other address is handed to
 * TwCommonWebActivity, and the same address reloads in place, so navigations that go through the
 * client keep the dialog on its starting page.
 */
package com.eltator.ui;

import android.app.FragmentManager;
import android.content.Intent;
import android.util.DisplayMetrics;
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
 * 公告、新闻管理
 */
public class NoticeDialog extends BaseDialogFragment {
    public WebView webView;
    public ImageView closeButton;
    public TextView titleView;
    public String url;

    @Override
    public void dismiss() {
        super.dismiss();
        Log.i("eltator", "news dialog dismiss");
    }

    @Override
    public void initView(View view) {
        webView = view.findViewById(TwUtils.addRInfo("id", "eltator_webview_notice"));
        closeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Wide viewport together with overview mode zooms the page out to fit the dialog width.
        webView.getSettings().setUseWideViewPort(true);
        // This value is replaced a few lines below by NARROW_COLUMNS, the last one set.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        //支持JS方法
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //支持宽窄布局
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.loadUrl(url);
        // Every branch returns true, so the WebView never follows a link by itself; this client
        // decides each time.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // If the host activity is gone or closing, the navigation is dropped instead of
                // starting an activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return true;
                }
                // This compares against the outer field, not the parameter that shadows it; any
                // different address opens in TwCommonWebActivity.
                if (!url.equals(NoticeDialog.this.url)) {
                    getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", url));
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        });

        //顶部
        titleView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // The blue title bar applies only to channels other than "1" and "68" that are not Eltator.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            titleView.setBackgroundColor(0xFF3389EC);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Bundle.getFloat returns 0 when the key is missing, which collapses one side of the
            // dialog to zero. A null arguments bundle throws here, is caught, and the default size
            // is kept.
            double aspectRatio = getArguments().getFloat("aspect_ratio");
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width, height;
            if (getDialog() != null) {
                if (getDialog().getWindow() != null) {
                    //宽度
                    if (dm.widthPixels > dm.heightPixels) {
                        height = (int) (dm.heightPixels * 0.9);
                        width = (int) (height * aspectRatio);
                    } else {
                        width = (int) (dm.widthPixels * 0.9);
                        height = (int) (width * aspectRatio);
                    }
                    getDialog().getWindow().setLayout(width, height);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // The tag doubles as the page URL, so callers must pass the URL as the tag.
        this.url = tag;
        Log.e("eltator", tag);
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_activity";
    }
}
