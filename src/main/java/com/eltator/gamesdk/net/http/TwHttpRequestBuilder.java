/*
 * Declares the chainable contract of the form builders. Subclasses collect the URL, parameters,
 * headers, tag, progress-dialog settings and an encryption flag in the protected fields below.
 * build() turns them into a RequestCall.
 */
package com.eltator.gamesdk.net.http;

import android.app.Activity;

import java.util.Map;

/**
 * A request builder: TwHttpUtils.postBASE_URL()/postDATAS_URL() give a PostFormBuilder,
 * postV2() a PostFormV2Builder. Every setter returns the builder, in any order; build() signs.
 */
public abstract class TwHttpRequestBuilder {
    protected String url;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected Object tag;
    protected boolean isShowprogressDia;
    protected Activity mActivity;
    protected boolean isEncrypt;

    public abstract TwHttpRequestBuilder addHeader(String key, String val);

    public abstract TwHttpRequestBuilder addParams(String key, String val);

    public abstract TwHttpRequestBuilder headers(Map<String, String> headers);

    public abstract TwHttpRequestBuilder params(Map<String, String> params);

    public abstract TwHttpRequestBuilder addDo(String s);

    public abstract TwHttpRequestBuilder tag(Object tag);

    public abstract TwHttpRequestBuilder url(String url);

    /**
     * The Activity hosts the loading dialog. RequestCall only shows the dialog while that Activity
     * is alive, and msg is the dialog's text.
     */
    public abstract TwHttpRequestBuilder isShowprogressDia(boolean isShowprogressDia, Activity activity, String msg);

    /**
     * Same as the three-argument form, but no dialog text is given.
     */
    public abstract TwHttpRequestBuilder isShowprogressDia(boolean isShowprogressDia, Activity activity);

    public abstract TwHttpRequestBuilder addMapParams(Map<String, String> map);

    public abstract TwHttpRequestBuilder removeParams(String key);

    /**
     * Ends the chain. Nothing goes over the network until RequestCall.execute is called on the
     * result.
     */
    public abstract RequestCall build();
}
