/*
 * Logs each request's method and URL before it is sent and the status code with the elapsed
 * milliseconds after, under the tag eltator, and returns the response unchanged.
 */
package com.eltator.data;

import com.eltator.gamesdk.utils.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and URL and the answer's status and time taken.
 */
public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        LogUtil.i("eltator", "--> " + request.method() + " " + request.url());
        // An IOException from proceed propagates, so a call that fails logs only its "-->" line.
        Response response = chain.proceed(request);
        LogUtil.i("eltator", "<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
