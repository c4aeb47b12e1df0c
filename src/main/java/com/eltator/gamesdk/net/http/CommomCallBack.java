/*
 * Sets the two-method contract for a finished request. onSucceed also gets the URL and the request
 * so a subclass can report them, as Callback does.
 */
package com.eltator.gamesdk.net.http;

/**
 * What RequestCall.execute hands an answer to: the body of an HTTP 200 answer, or a failure
 * (the HTTP status, or 0 / 301 / 303 for a transport fault, as EltatorCallBack gives them).
 * Called on the main thread.
 */
public abstract class CommomCallBack {

    public abstract void onSucceed(String result, String url, TwHttpRequest request);

    public abstract void onFailure(int code, String msg);
}
