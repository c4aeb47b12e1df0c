/*
 * Sends each request once and checks that the response echoes the request id the client sent,
 * retrying on backup hosts when it does not. intercept reads the id from the request with
 * extractRequestId and from the buffered response JSON with JsonUtils. On a mismatch, a missing id
 * or a failed call, it walks the backup list from BaseService in order, with switchDomain swapping
 * only scheme and host, and stops at the first reply that matches. URLs containing "http(s)://ip"
 * or "http(s)://ipv6" skip the check.
 */
package com.eltator.gamesdk.okhttp3;

import android.text.TextUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DomainSwitchInterceptor implements Interceptor {
    private final String logTag = "DomainInterceptor";
    List<String> backupUrls = new ArrayList<>();
    private int backupCount = 0;

    /**
     * Keeps the old URL's path and query and takes scheme and host from backup entry number
     * backupCount (the parameter, not the field). Any failure, such as an index past the list's
     * end or an unparsable entry, returns the old URL, so that retry goes to the same host again.
     */
    private HttpUrl switchDomain(Request request, int backupCount) {
        HttpUrl oldUrl = request.url();
        String method = (String) request.tag();

        LogUtil.e(logTag, "DomainInterceptor:默认的域名失效的链接为 - " + request.url().toString());

        try {
            // 取出对应序号的备用域名
            String backupDomainUrl = BaseService.getUrlList(request.url().toString()).get(backupCount);
            URL url = new URL(backupDomainUrl);
            URI uri = url.toURI();

            HttpUrl newUrl = oldUrl.newBuilder()
                    .scheme(uri.getScheme())
                    .host(uri.getHost())
                    .build();
            LogUtil.e(logTag, logTag + ":域名切换的链接为 - " + newUrl.url().toString());

            return newUrl;
        } catch (Exception exception) {
            exception.printStackTrace();
            return oldUrl;
        }
    }

    private Response proceedSafely(Chain chain, Request request) {
        try {
            return chain.proceed(request);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With "request_id" the id comes from the form body, otherwise from the first query parameter
     * whose text contains "requestid", taking what follows its first "="; any throw gives "".
     */
    private String extractRequestId(Request request, String requestIdKey) {
        try {
            String requestId = "";
            if ("request_id".equals(requestIdKey)) {
                RequestBody requestBody = request.body();
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                String bodyString = buffer.readString(requestBody.contentType() != null ? requestBody.contentType().charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8);
                // "request_id=" is 11 characters, skipped below; if it is absent, indexOf gives -1
                // and substring throws, so the result is "". Example: body
                // "a=1&request_id=xyz&b=2" leaves "request_id=xyz&b=2", "&" sits at 14, and
                // substring(11, 14) yields "xyz".
                String body = bodyString.substring(bodyString.indexOf("request_id="));
                int firstIndexOf = body.indexOf("&");
                if (firstIndexOf > 11) {
                    requestId = body.substring(11, firstIndexOf);
                } else {
                    requestId = body.substring(11);
                }
            } else {
                String url = request.url().toString();
                String[] urlParts = url.split("\\?");
                if (urlParts.length > 1) {
                    String[] queryParams = urlParts[1].split("&");
                    for (int i = 0; i < queryParams.length; i++) {
                        if (queryParams[i].contains("requestid")) {
                            String[] keyValue = queryParams[i].split("=");
                            requestId = keyValue[1];
                            break;
                        }
                    }
                } else {
                    requestId = "";
                }
            }
            return requestId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        // Failures become null here, so an unreachable primary host still reaches the backup loop.
        Response response = proceedSafely(chain, request);
        if (response != null && response.code() == 405) {
            return response;
        }

        String currentUrl = request.url().toString();
        LogUtil.e(logTag, "当前请求的URL = " + currentUrl);

        // The same key is looked up in the response JSON, so the server must echo the id under the
        // name it was sent with.
        String requestIdKey = "request_id";
        if (currentUrl.contains("requestid")) {
            requestIdKey = "requestid";
        }
        backupCount = BaseService.getUrlList(currentUrl).size();
        LogUtil.e(logTag, "备用域名大小 = " + backupCount);
        String requestId = extractRequestId(request, requestIdKey);
        LogUtil.e(logTag, "request Id key 为 = " + requestIdKey);
        LogUtil.e(logTag, "请求的" + requestIdKey + " = " + requestId);

        String requestIdResponse = "";
        if (response != null && response.body() != null) {
            // A body can be read only once, so its bytes are kept and rebuilt into a new body for
            // the caller. Being added before ResponseDecryptInterceptor, this sees the text that
            // interceptor returns.
            byte[] responseBytes = response.body().bytes();
            String responseString = new String(responseBytes);
            LogUtil.e(logTag, "normal request_id for json:" + responseString);
            requestIdResponse = JsonUtils.getValue(responseString, requestIdKey);
            ResponseBody newBody = ResponseBody.create(response.body().contentType(), responseBytes);
            // 将修改后的 ResponseBody 设置到构造的 Response 中。
            response = response.newBuilder()
                    .body(newBody)
                    .build();
        }
        // IP 直连的请求不校验返回的 requestid
        if (currentUrl.contains("https://ip") || currentUrl.contains("http://ip") || currentUrl.contains("https://ipv6") || currentUrl.contains("http://ipv6")) {
            // Copying the sent id makes the loop's check pass, so these requests retry only if the
            // first response is null.
            requestIdResponse = requestId;
        }

        // Example with two backups: the first reply echoes another id, so i = 0 tries backup 0; if
        // that reply matches, i = 1 breaks. If none ever matches, the last response received is
        // returned anyway.
        for (int i = 0; i < backupCount; i++) {
            if (response != null && !TextUtils.isEmpty(requestIdResponse)) {
                if (requestId.equals(requestIdResponse)) {
                    break;
                }
            }
            LogUtil.e(logTag, "DomainInterceptor:Request is not successful - " + i);
            Request.Builder newBuilder = request.newBuilder();
            // 构造新的请求。
            HttpUrl httpUrl = switchDomain(request, i);
            // 设置切换到的新 URL。
            Request newRequest = newBuilder.url(httpUrl).build();
            try {
                // If this throws, response and requestIdResponse keep their earlier values and the
                // next backup is tried.
                Response newResponse = chain.proceed(newRequest);

                byte[] responseBytes = newResponse.body().bytes();

                String responseString = new String(responseBytes);
                LogUtil.e(logTag, "httpUrl.toString() = :" + httpUrl.toString());
                LogUtil.e(logTag, "request_id for json:" + responseString);
                requestIdResponse = JsonUtils.getValue(responseString, requestIdKey);
                if (currentUrl.contains("https://ip") || currentUrl.contains("http://ip") || currentUrl.contains("https://ipv6") || currentUrl.contains("http://ipv6")) {
                    requestIdResponse = requestId;
                }
                ResponseBody newBody = ResponseBody.create(newResponse.body().contentType(), responseBytes);
                response = newResponse.newBuilder().body(newBody).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only when every attempt threw; this last try is not caught, so its IOException
        // reaches the caller.
        if (response == null) {
            response = chain.proceed(request);
        }
        return response;
    }
}
