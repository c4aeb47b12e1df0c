/*
 * Dialog fragment that loads a URL into a WebView, with a title bar and a close icon. The title is
 * recoloured by the same channel rule AuthenticationNoticeDialog uses, for channels other than
 * "1", "68" and isEltator. The WebView is destroyed and released in onDestroy.
 */
package com.eltator.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

public class WebViewDialog extends BaseDialogFragment implements View.OnClickListener {

    public WebView webView;
    public ImageView closeButton;

    public final String url;
    public final String title;
    public TextView titleView;


    /**
     * The URL and title come only from this constructor and stay fixed for the dialog's life.
     */
    public WebViewDialog(String url, String title) {
        this.url = url;
        this.title = title;
    }

    @Override
    public void initView(View rootView) {
        webView = rootView.findViewById(TwUtils.addRInfo("id", "eltator_dialog_webview"));
        titleView = rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        webView.loadUrl(url);
        titleView.setText(title);

        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            // The background is cleared and then set to a solid colour, so the title ends up
            // 0xff3389ec.
            titleView.setBackground(null);
            titleView.setBackgroundColor(0xff3389ec);
        }
        closeButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (closeButton == v) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // destroy frees the WebView's resources when the fragment goes away, and clearing the
            // field afterwards keeps the destroyed view from being used again.
            webView.destroy();
        }
        webView = null;

    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_commom_webview";
    }
}
