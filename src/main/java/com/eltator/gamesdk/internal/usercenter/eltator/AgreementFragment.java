/*
 * Shows the service and privacy agreement pages in a WebView, with a radio tab switch and a back
 * button. onCreateView inflates the layout once and keeps rootView when the view is recreated.
 * onViewCreated calls loadAgreement each time, which swaps in a fresh WebView and opens the
 * service URL. The tab listener loads the URL for the checked button into the current webView
 * field, so loadAgreement must have filled both URLs before a tab is touched.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class AgreementFragment extends AbsFragmentController implements View.OnClickListener{
    private ImageView backButton;
    private RadioGroup tabGroup;
    private WebView webView;
    private FrameLayout webContainer;
    private View rootView;
    /**
     * Both URLs stay null until loadAgreement finds a matching keyword, and they carry the isTop=0
     * parameter once set.
     */
    private String serverAgreementUrl;
    private String privacyAgreementUrl;


    /**
     * Builds a new WebView on every onViewCreated, destroys the one before it, and replaces
     * whatever the container held. It then reads both agreement URLs from the cached init response.
     */
    private void loadAgreement() {
        // The old instance is destroyed before it is replaced, because removeAllViews below only
        // detaches it.
        if (webView != null) {
            webView.destroy();
        }
        webView = new WebView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // If the layout has no container, the WebView is still configured and loaded but never
        // shown.
        if (webContainer != null){
            webContainer.removeAllViews();
            webContainer.addView(webView);
        }




        // 设置支持JavaScript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        //自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕大小


        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing URLs to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setBlockNetworkImage(false);

        try {
            String json = (String) SPUtils.get(getActivity(),"initbeforebean数据","");
            if (!TextUtils.isEmpty(json)){
                InitBeforeBean initBeforeBean = JsonUtils.fromJson(json, InitBeforeBean.class);
                // Keywords are scanned in order, and a later match overwrites an earlier one; a
                // name containing both words sets both URLs.
                if (initBeforeBean.getData().getUserOnceDetail() != null){
                    List<InitBeforeBean.DataDTO.UserOnceDetailDTO.Keyword> keywords = initBeforeBean.getData().getUserOnceDetail().getKeyword();
                    for (int i = 0; i < keywords.size(); i++) {
                        if (keywords.get(i).getName().contains("服务")){
                            serverAgreementUrl = keywords.get(i).getUrl();
                            // The flag gets the right separator: a URL ending in /terms becomes
                            // /terms?isTop=0, while /terms?lang=en becomes /terms?lang=en&isTop=0.
                            if (serverAgreementUrl.contains("?")){
                                serverAgreementUrl+="&isTop=0";
                            }else {
                                serverAgreementUrl+="?isTop=0";
                            }
                        }
                        if (keywords.get(i).getName().contains("隐私")){
                            privacyAgreementUrl = keywords.get(i).getUrl();
                            if (privacyAgreementUrl.contains("?")){
                                privacyAgreementUrl+="&isTop=0";
                            }else {
                                privacyAgreementUrl+="?isTop=0";
                            }
                        }
                    }
                }

            }
        }catch (Exception e){
            // Any exception while reading or parsing is printed and swallowed, so the URLs keep
            // whatever was set before it.
            e.printStackTrace();
        }
        // The service agreement is shown first; the privacy page loads only when its tab is
        // checked.
        webView.loadUrl(serverAgreementUrl);
    }





    @Override
    public void onClick(View v) {
        // The back arrow returns to the previous fragment by popping the fragment back stack.
        if (v == backButton) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in rootView, so a view recreated from the back stack reuses
        // the same views and lookups.
        if (rootView == null) {
            rootView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_agreement"), container, false);

            backButton = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
            tabGroup = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rg_agreement"));
            webContainer = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_fl_webview"));
            if (backButton != null) {
                backButton.setOnClickListener(this);
            }
        }

        // The listener is set again on every call and looks up the tab ids when a tab is checked.
        // It loads into whichever WebView the field holds at that moment.
        if (tabGroup != null){
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == TwUtils.addRInfo(getActivity(), "id", "eltator_rb_server_agreement")){
                        webView.loadUrl(serverAgreementUrl);
                    }else if (checkedId == TwUtils.addRInfo(getActivity(), "id", "eltator_rb_privacy_agreement")){
                        webView.loadUrl(privacyAgreementUrl);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown stops loading and detaches the WebView from its container before destroying it
        // and nulling the field. The catch keeps a missing WebView or container from throwing out
        // of onDestroy.
        try {
            webView.stopLoading();
            webView.removeAllViewsInLayout();
            webView.removeAllViews();
            //把WebView从父容器中移除
            webContainer.removeAllViews();
            webView.destroy();
            webView=null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected AbsViewModel provide() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // loadAgreement runs here, after onCreateView has set webContainer, so the new WebView can
        // be attached to it.
        super.onViewCreated(view, savedInstanceState);
        loadAgreement();
    }
}
