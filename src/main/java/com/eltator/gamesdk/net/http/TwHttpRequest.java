/*
 * Holds what RequestCall needs to send a request: the ParamsBean it came from, the method code and
 * the form data taken from that ParamsBean.
 */
package com.eltator.gamesdk.net.http;

/**
 * A built request: where it goes, how (OkHttpManger.PostMethod / GetMethod) and its
 * url-encoded form data (mParameters: a POST's body, a GET's query; also handed back to the
 * callback for error reports).
 */
public class TwHttpRequest {
    public String mParameters;
    protected final ParamsBean paramsBean;
    /**
     * Stays at Java's default 0 until PostFormRequest.setMethod or another subclass assigns it.
     */
    protected int method;

    public TwHttpRequest(ParamsBean paramsBean) {
        this.paramsBean = paramsBean;
        // Only the reference is taken here, so a later change to the ParamsBean's own field does
        // not reach this request.
        this.mParameters = paramsBean.getmParameters();
    }

    public ParamsBean getParamsBean() {
        return paramsBean;
    }

    public int getMethod() {
        return method;
    }
}
