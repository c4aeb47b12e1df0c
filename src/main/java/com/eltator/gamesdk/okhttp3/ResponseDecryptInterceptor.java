/*
 * Decrypts 200 response bodies, passing other statuses through. The body's first 16 characters
 * serve as the key and everything from index 48 as ciphertext, both handed to
 * SecurityUtils.nativeAes. The result replaces the body only when it parses as a JSON object;
 * otherwise, or when any step throws, a new body with the original text is returned.
 */
package com.eltator.gamesdk.okhttp3;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.mrljdx.security.SecurityUtils;
import com.eltator.gamesdk.utils.LogUtil;

import org.json.JSONObject;

import java.io.IOException;

public class ResponseDecryptInterceptor implements Interceptor {


    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        okhttp3.Response response = chain.proceed(request);
        if (response.code() != 200) {
            return response;
        }

        ResponseBody responseBody = response.body();
        MediaType mediaType = responseBody.contentType();
        // bytes() consumes the body, so every outcome below builds a fresh one.
        byte[] bodyBuf = responseBody.bytes();
        String resStr = new String(bodyBuf);
        LogUtil.e("拦截结果字符串 = " + resStr);

        try {
            //1. 获取开头16个字符串作为密钥
            String aesKey = (String) resStr.subSequence(0, 16);
            //2. 将48位后面的作为密文
            String content = (String) resStr.subSequence(48, resStr.length());
            LogUtil.e("待解密字符串 = " + content);
            String decryptContent = SecurityUtils.nativeAes(content, aesKey, 1);
            LogUtil.e("拦截结果解密后数据 = " + decryptContent);
            //验证解密后是否是json格式，不是则不处理
            try {
                new JSONObject(decryptContent);
            } catch (Exception e) {
                e.printStackTrace();
                decryptContent = resStr;
            }
            ResponseBody body = ResponseBody.create(mediaType, decryptContent);
            return response.newBuilder().body(body).build();
        } catch (Exception e) {
            ResponseBody body = ResponseBody.create(mediaType, resStr);
            return response.newBuilder().body(body).build();
        }
    }
}
