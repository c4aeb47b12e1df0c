/*
 * Builds one shared OkHttpClient and default headers, then sends form-encoded POST or GET requests
 * through it, blocking (execute, syncExecute) or queued with a Callback (postAsynBackString).
 * Application interceptors run in the order added, DataInterceptor, DomainSwitchInterceptor, then
 * ResponseDecryptInterceptor, so the domain switcher sees decrypted bodies, and a network
 * interceptor stamps each response with the connected server's IP. addRequestId can append a
 * random requestid that DomainSwitchInterceptor then expects echoed back.
 */
package com.eltator.gamesdk.okhttp3;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.eltator.data.DataInterceptor;
import com.eltator.gamesdk.internal.MD5;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LogUtil;

import java.io.IOException;
import java.net.Proxy;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class OkHttpManger {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    public static volatile OkHttpManger instance;
    public final String url = "";
    public final String encode = "utf-8";
    public final int readTimeout = 10000;
    public final int connectTimeout = 8000;
    public final int writeTimeout = 10000;
    /**
     * Written by each send call before its request is built and shared by all callers.
     */
    public String method = "POST";
    public static int PostMethod = 1;
    public static int GetMethod = 2;
    public final Headers.Builder headers;
    /**
     * Static, so every constructor call replaces the client used by all instances.
     */
    public static OkHttpClient okHttpClient;

    public static OkHttpManger getInstance() {
        if (instance == null) {
            synchronized (OkHttpManger.class) {
                if (instance == null) {
                    instance = new OkHttpManger();
                }
            }
        }
        return instance;
    }

    public OkHttpManger() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(10, 10, TimeUnit.SECONDS))
                .sslSocketFactory(new SSLSocketClient().getSSLSocketFactory())
                .hostnameVerifier(new SSLSocketClient().getHostnameVerifier())
                .addNetworkInterceptor(new Interceptor() {
                    // 在响应头中附加实际连接的服务器地址
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // As a network interceptor it runs with a live connection, so the socket's
                        // address can be copied into the HostAddress header that EltatorCallBack
                        // shows on errors; any failure leaves the response unchanged.
                        okhttp3.Response response = chain.proceed(chain.request());
                        try {
                            if (chain != null && chain.connection() != null
                                    && chain.connection().socket() != null
                                    && chain.connection().socket().getInetAddress() != null
                                    && !TextUtils.isEmpty(chain.connection().socket().getInetAddress().getHostAddress())) {
                                response = response.newBuilder().addHeader("HostAddress", chain.connection().socket().getInetAddress().getHostAddress()).build();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return response;
                    }
                })
                .addInterceptor(new DataInterceptor())
                .addInterceptor(new DomainSwitchInterceptor())
                .addInterceptor(new ResponseDecryptInterceptor())
                .proxy(Proxy.NO_PROXY)
                .followRedirects(true)
                .build();
        headers = new Headers.Builder()
                .add("Accept-Charset", "utf-8")
                .add("Accept-Encoding", "utf-8")
                .add("Accept", "utf-8")
                .add("Content-Type", "application/x-www-form-urlencoded")
                .add("Cache-Control", "no-cache")
                .add("Pragma", "no-cache");
        // getDefaultUserAgent exists from API 17; on older releases or if it throws, the
        // http.agent property is used with the same suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                headers.add("User-Agent", WebSettings.getDefaultUserAgent(TwBaseInfo.gContext) + "; JXTW");
            } catch (Exception e) {
                setSystemUserAgent();
            }
        } else {
            setSystemUserAgent();
        }

    }

    private void setSystemUserAgent() {
        if (headers != null) {
            try {
                headers.set("User-Agent", System.getProperty("http.agent") + "; JXTW");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null, empty, or already carrying "requestid", the URL comes back unchanged. The id is the
     * MD5 of the app key, the time in milliseconds and a random number from 0 to 65534; a URL
     * without "?" gains "?requestid=<md5>&requestrole=<role>", one with a query gets "&" instead.
     */
    public String addRequestId(String url) {
        if (!TextUtils.isEmpty(url)) {
            long time = System.currentTimeMillis();
            StringBuilder builder = new StringBuilder(url);
            String requestId = MD5.getMD5String(TwBaseInfo.gAppKey + time + new Random().nextInt(65535));
            if (!url.contains("requestid")) {
                if (url.contains("?")) {
                    builder.append("&requestid=").append(requestId).append("&requestrole=").append(TwBaseInfo.requestrole);
                } else {
                    builder.append("?requestid=").append(requestId).append("&requestrole=").append(TwBaseInfo.requestrole);
                }
            }
            url = builder.toString();
        }
        return url;
    }

    /**
     * A request's form data: a POST's body, or for a GET, which OkHttp allows no body, the url's
     * query (and no body).
     */
    static RequestBody formBody(Request.Builder request, String url, boolean post, String data) {
        if (post) {
            return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), data);
        }
        // Example: url "x?a=1" with data "b=2" becomes "x?a=1&b=2".
        if (!TextUtils.isEmpty(data)) {
            request.url(url + (url.contains("?") ? "&" : "?") + data);
        }
        return null;
    }

    /**
     * Adds no requestid; the caller gets the open Response and must consume or close it.
     */
    public Response execute(String finalUrl, int requestType, String data) throws IOException {
        if (PostMethod == requestType) {
            method = "POST";
        } else {
            method = "GET";
        }
        Request.Builder request = new Request.Builder();
        request.url(finalUrl);
        request.headers(headers.build());
        RequestBody body = formBody(request, finalUrl, PostMethod == requestType, data);
        request.method(method, body);

        Call call = okHttpClient.newCall(request.build());
        return call.execute();
    }


    public String postAsynBackString(String url, int requestType, String data, Callback callback) {
        if (PostMethod == requestType) {
            method = "POST";
        } else {
            method = "GET";
        }
        // data must not be null. Data holding any of these three keys is sent without a requestid,
        // so DomainSwitchInterceptor looks for request_id in the form body.
        if (!(data.contains("sdk_version_code")
                || data.contains("package_name")
                || data.contains("signature_md5"))) {
            url = addRequestId(url);
        }
        LogUtil.i("addRequestId:" + url);

        Request.Builder request = new Request.Builder();
        request.url(url);
        request.headers(headers.build());

        RequestBody body = formBody(request, url, PostMethod == requestType, data);
        request.method(method, body);

        Call call = okHttpClient.newCall(request.build());
        call.enqueue(callback);
        // Always null; results arrive only through callback.
        return null;
    }

    public String syncExecute(String finalUrl, int requestType, String data) throws IOException {
        finalUrl = addRequestId(finalUrl);
        Response response = execute(finalUrl, requestType, data);
        // string() reads the whole body and closes the response.
        return response.body().string();
    }


}
