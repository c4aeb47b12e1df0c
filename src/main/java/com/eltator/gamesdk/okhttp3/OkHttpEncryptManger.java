/*
 * Sends form requests through one shared OkHttpClient, either blocking or queued with a callback.
 * The constructor builds the client with fixed timeouts, a connection pool, custom SSL handling
 * and a chain of interceptors. It also builds a default header set that ends with a User-Agent.
 * Each request method picks POST or GET from the method code and copies the default headers. It
 * then lets OkHttpManger.formBody build the body from the parameter string and executes the call.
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.eltator.data.DataInterceptor;
import com.eltator.data.LoggingInterceptor;
import com.eltator.data.RetryInterceptor;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LogUtil;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

public class OkHttpEncryptManger {
    public final String url = "";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile OkHttpEncryptManger instance;
    /**
     * Static but assigned in the constructor, so every construction, including a direct call to
     * the public constructor, replaces the client that all instances use.
     */
    public static OkHttpClient okHttpClient;
    public final String encode = "utf-8";
    public String method = "POST";
    /**
     * Milliseconds: 8 s to connect, 10 s for each read or write.
     */
    public final int readTimeout = 10000, connectTimeout = 8000, writeTimeout = 10000;


    /**
     * Only PostMethod (1) is ever tested; any other code, not just GetMethod, sends GET.
     */
    public static int GetMethod = 0x02;
    public static int PostMethod = 1;
    public final Headers.Builder headers;

    public static OkHttpEncryptManger getInstance() {
        if (instance == null) {
            synchronized (OkHttpEncryptManger.class) {
                if (instance == null) {
                    instance = new OkHttpEncryptManger();
                }
            }
        }
        return instance;
    }

    public OkHttpEncryptManger() {


        // The pool keeps up to 10 idle connections for 10 seconds each. The application
        // interceptors run in the order added (DataInterceptor, RetryInterceptor,
        // LoggingInterceptor), all before the network interceptor. NO_PROXY bypasses any system
        // proxy.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)//从服务器读取数据
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)//写入数据到服务器
                .connectionPool(new ConnectionPool(10, 10, TimeUnit.SECONDS))
                .sslSocketFactory(new SSLSocketClient().getSSLSocketFactory())
                .hostnameVerifier(new SSLSocketClient().getHostnameVerifier())
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // A network interceptor runs on a live connection, so once the response
                        // arrives the socket's remote IP is copied into a "HostAddress" response
                        // header; any failure while reading it keeps the original response.
                        Response response = chain.proceed(chain.request());
                        try {
                            if (null != chain) {
                                if (null != chain.connection()) {
                                    if (null != chain.connection().socket()) {
                                        if (null!=chain.connection().socket().getInetAddress()) {
                                            if(!TextUtils.isEmpty(chain.connection().socket().getInetAddress().getHostAddress())) {
                                                response= response.newBuilder().addHeader("HostAddress", chain.connection().socket().getInetAddress().getHostAddress())
                                                        .build();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return response;
                    }
                })

                .addInterceptor(new DataInterceptor())
                .addInterceptor(new RetryInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .proxy(Proxy.NO_PROXY)
                .followRedirects(true)

                .build();

        // Built once and reused; each request calls headers.build(), which takes an immutable
        // snapshot, so per-request header changes never reach this builder.
        headers = new Headers.Builder()
                .add("Accept-Charset", "utf-8")
                .add("Accept-Encoding", "utf-8")
                .add("Accept", "utf-8")
                .add("Content-Type", "application/x-www-form-urlencoded")
                .add("HTTP-TRANSCODE-VERSION", "v1")
                .add("Cache-Control", "no-cache")
                .add("Pragma", "no-cache");
        // WebSettings.getDefaultUserAgent exists from API 17; on older devices or when it throws,
        // the system http.agent property is used instead, each with "; JXTW" appended.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                headers.add("User-Agent", WebSettings.getDefaultUserAgent(TwBaseInfo.gContext)+"; JXTW");
            } catch (Exception e) {
                setSystemUserAgent();
            }

        } else {
            setSystemUserAgent();
        }
    }

    private void setSystemUserAgent() {
        if (this.headers != null) {
            try {
                // set rather than add, so a User-Agent already present is replaced instead of
                // duplicated.
                this.headers.set("User-Agent", System.getProperty("http.agent") + "; JXTW");
            } catch (Exception ignore) {
            }
        }
    }


    public Response execute(String url , int method , String parameter) throws IOException {
        if (PostMethod == method) {
            this.method = "POST";
        } else {
            this.method = "GET";
        }

        Request.Builder requestbuilder = new Request.Builder().url(url);
        requestbuilder.headers(headers.build());


        // OkHttp's method() throws for a GET with a body or a POST without one, so the body
        // formBody returns must match the POST flag passed to it.
        RequestBody mRequestBody = OkHttpManger.formBody(requestbuilder, url, PostMethod == method, parameter);

        requestbuilder.method(this.method, mRequestBody);
        Call mcall = okHttpClient.newCall(requestbuilder.build());
        // Blocks the calling thread until the response arrives; the caller owns the Response and
        // must close it.
        return mcall.execute();
    }

    public String postAsynBackString(String url , int method , String parameter , Callback callback) {

        if (PostMethod == method) {
            this.method = "POST";
        } else {
            this.method = "GET";
        }
        LogUtil.i("addRequestId:" + url);

        Request.Builder requestbuilder = new Request.Builder().url(url);

        requestbuilder.headers(headers.build());


        RequestBody mRequestBody = OkHttpManger.formBody(requestbuilder, url, PostMethod == method, parameter);
        requestbuilder.method(this.method, mRequestBody);

        Call mcall = okHttpClient.newCall(requestbuilder.build());
        mcall.enqueue(callback);

        // Always returns null; the result reaches only the callback, on an OkHttp dispatcher
        // thread.
        return null;
    }

    public String syncExecute( String url , int method  , String parameter) throws IOException {


        // string() reads the whole body into memory and closes it, which releases the connection
        // back to the pool.
        return execute(url,method,parameter).body().string();
    }





}
