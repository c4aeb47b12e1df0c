/*
 * Implements BoomRequest over OkHttp. The JSON parameters become a signed form POST to baseUrl +
 * partUrl, and the reply is turned into callback calls. The sign is the MD5 of the non-empty
 * parameters, except boom_message and data, joined as key=value pairs with a fixed suffix added.
 * The call is enqueued, so the callback runs on an OkHttp thread rather than the caller's.
 */
package com.eltator.core;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.landebex.boom.BoomRequest;
import com.landebex.boomhttp.utils.HashParamUtils;
import com.landebex.boomhttp.utils.Md5Utils;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpRequester implements BoomRequest {
    /**
     * One client per requester, reused for every request.
     */
    private OkHttpClient httpClient;

    public OkHttpRequester() {
        httpClient = new OkHttpClient.Builder().build();
    }

    @Override
    public void onRequest(String baseUrl, String partUrl, JSONObject jsonObject, final BoomRequestCallBack callback) {
        Map<String, Object> map = HashParamUtils.toMap(jsonObject.toString());
        StringBuilder stringBuilder = new StringBuilder();
        FormBody.Builder builder = new FormBody.Builder();

        // Every parameter goes into the form, but only some are signed; the signed order follows
        // the map's iteration order.
        for (String key : map.keySet()) {
            builder.add(key, String.valueOf(map.get(key)));
            // String.valueOf turns a null value into the text "null", which is not empty, so it is
            // signed.
            if (!key.equals("boom_message") && !key.equals("data") && !TextUtils.isEmpty(String.valueOf(map.get(key)))) {
                stringBuilder.append(key).append("=").append(map.get(key)).append("&");
            }
        }
        // Drops the trailing "&" before the fixed suffix is added. For example, "a=1&c=2&" becomes
        // "a=1&c=2" plus the suffix, then MD5. If no key qualifies, only the suffix is signed.
        String s = (stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "") + "YOUR_SIGN_SALT";
        String sign = Md5Utils.getMD5(s);
        builder.add("sign", sign);

        FormBody body = builder.build();
        Request request = new Request.Builder()
                .post(body)
                .url(baseUrl + partUrl)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 201 marks a network failure.
                callback.onError(201, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseStr = "";
                    ResponseBody body = response.body();
                    if (body != null) {
                        responseStr = body.string();
                    } else {
                        callback.onError(202, "body is null");
                    }
                    // A 200 whose JSON code is 0 succeeds; another code is passed on with the raw
                    // text. A non-200 status gives 204, and unparsable JSON gives 203. optInt
                    // yields 0 when code is absent, so such a reply counts as success.
                    if (response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            callback.onResponse(jsonObject);
                        } else {
                            callback.onError(code, responseStr);
                        }
                    } else {
                        callback.onError(204, responseStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(203, e.getLocalizedMessage());
                }

            }
        });
    }
}
