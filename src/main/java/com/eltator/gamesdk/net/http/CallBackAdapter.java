/*
 * Lets a request callback implement only onNext: onError gets a logging default, and onErrorData
 * adds a second hook that also receives the request URL and parameters.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.utils.LogUtil;

/**
 * A Callback whose error handling has a default: each failure goes to onError(code, msg) and then
 * to onErrorData(code, msg, url, params); both log it unless overridden.
 */
public abstract class CallBackAdapter<T extends BaseData> extends Callback<T> {

    public CallBackAdapter(Class<T> clazz) {
        super(clazz);
    }

    @Override
    protected void onError(int code, String msg) {
        LogUtil.e("eltator", "request failed: code = " + code + ", msg = " + msg);
    }

    /**
     * Logs the url and params only; override it to act on the failed request.
     */
    public void onErrorData(int code, String msg, String url, String params) {
        LogUtil.e("eltator", "request failed: url = " + url + ", params = " + params);
    }

    /**
     * Overrides Callback's package-private hook, so every error reaches onError and then
     * onErrorData. For a transport fault, url and params arrive empty.
     */
    @Override
    void deliverError(int code, String msg, String url, String params) {
        onError(code, msg);
        onErrorData(code, msg, url, params);
    }
}
