/*
 * Shows a web page in a dialog and sizes its window in onStart from the screen and an aspect_ratio
 * float in the arguments. The page URL is the tag argument of show. Links to other URLs open in
 * TwCommonWebActivity instead of inside the dialog, and the close icon dismisses it.
 */
package com.eltator.gamesdk.proguard;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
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

public class ActivityDialog extends BaseDialogFragment {
    /**
     * Holds the show tag; initView loads it, and the link handler compares each navigation against
     * it.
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
        return "eltator_dialog_activity";
    }

    @Override
    public void initView(View view) {
        webView = view.findViewById(TwUtils.addRInfo("id", "eltator_webview_notice"));
        closeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityDialog.this.dismiss();
            }
        });

        // Of the two layout algorithm calls, the later NARROW_COLUMNS one is the one that stays in
        // effect.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 开启JavaScript支持
        webView.getSettings().setJavaScriptEnabled(true);
        // 支持通过JS打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.loadUrl(url);
        // Every path returns true, so the WebView never follows a link by itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no live host activity, the navigation is dropped instead of starting an
                // activity.
                if(getActivity()==null||getActivity().isFinishing()){
                    return true;
                }
                // Only an exact string match with the dialog's own URL reloads in place; any other
                // URL goes to a separate web screen.
                if(!url.equals(ActivityDialog.this.url)){
                    getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url",url));
                }else{
                    view.loadUrl(url);
                }
                return true;
            }
        });
        titleText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));

        if (!(TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator())) {
            titleText.setBackgroundColor(0xFF3389EC);
        }

    }

    @Override
    public void show(FragmentManager manager, String s) {

        // url is assigned after super.show and still reaches initView, because show only commits a
        // fragment transaction that is executed later.
        super.show(manager, s);
        url = s;
        Log.e("eltator", url);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Without arguments, bundle is null and the call below throws; the catch only logs it
            // and the window keeps its default size.
            Bundle bundle = getArguments();
            // getFloat yields 0 when the key is absent, which would make one side of the window
            // zero.
            double weight = bundle.getFloat("aspect_ratio");
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            if (getDialog() != null && getDialog().getWindow() != null) {
                int x, y;
                // The screen's longer side decides. In landscape the height is 90% and width =
                // height x ratio, so 1920x1080 with ratio 1.5 gives y = 972 and x = 1458. In
                // portrait the width is 90%, so 1080x1920 gives x = 972 and y = 1458.
                if (metric.widthPixels > metric.heightPixels) {
                    y = (int) (metric.heightPixels * 0.9);
                    x = (int) (y * (weight));
                } else {
                    x = (int) (metric.widthPixels * 0.9);
                    y = (int) (x * (weight));
                }

                getDialog().getWindow().setLayout(x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
