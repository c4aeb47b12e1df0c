/*
 * Collects URL, headers and form parameters for a POST request, signs the parameters and hands
 * everything to PostFormRequest. Setters return the builder for chaining, and build() must come
 * last. It adds a "sign" entry computed from the sorted non-empty parameters plus the app key. It
 * then encodes all parameters, sign included, into the form string kept in mParameters. These
 * values are copied into a ParamsBean, which together with the file list is what the request is
 * built from.
 */
package com.eltator.gamesdk.net.http;

import android.app.Activity;
import android.text.TextUtils;

import com.eltator.gamesdk.internal.MD5;
import com.eltator.gamesdk.okhttp3.OkHttpManger;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PostFormV2Builder extends TwHttpRequestBuilder{


    public final List<FileInput> files = new ArrayList<FileInput>();
    public ParamsBean paramsBean;
    public String mParameters;

    public String msg = "加载中...";


    public PostFormV2Builder(String mUrl){
        url = mUrl;
    }

    public PostFormV2Builder( Map<String, String> params){
        this.params = params;
    }

    @Override
    public PostFormV2Builder addHeader(String key, String val) {
        if (this.headers == null) {
            // IdentityHashMap compares keys by reference, so two distinct String objects with
            // equal text become two entries, and removeParams removes only the exact key instance
            // passed in.
            this.headers = new IdentityHashMap<String, String>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public PostFormV2Builder addParams(String key, String val) {
        if (this.params == null) {
            params = new IdentityHashMap<String, String>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public PostFormV2Builder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public PostFormV2Builder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public TwHttpRequestBuilder addDo(String s) {

        return this;
    }

    @Override
    public PostFormV2Builder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public PostFormV2Builder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public TwHttpRequestBuilder isShowprogressDia(boolean isShowprogressDia,Activity activity,String msg) {
        this.isShowprogressDia = isShowprogressDia;
        this.mActivity = activity;
        this.msg = msg;
        return this;
    }

    @Override
    public TwHttpRequestBuilder isShowprogressDia(boolean isShowprogressDia,Activity activity) {
        this.isShowprogressDia = isShowprogressDia;
        this.mActivity = activity;
        return this;
    }



    @Override
    public TwHttpRequestBuilder addMapParams( Map<String, String> map) {
        if (this.params == null) {
            params = new IdentityHashMap<String, String>();
        }
        params.putAll(map);

        return this;
    }


    public PostFormV2Builder setEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
        return this;
    }

    @Override
    public PostFormV2Builder removeParams(String key) {
       if(params!=null){
           params.remove(key);
       }
        return this;
    }

    @Override
    public RequestCall build() {
        // Even a fresh empty map still receives a sign, so mParameters is never empty after build.
        if (this.params == null) {
            params = new IdentityHashMap<String, String>();
        }
        if (this.params != null) {
            // The sign must be computed before appendParams so that it appears in the encoded form
            // string but is not itself part of the signed text.
            appendSign(url);
            mParameters = appendParams(url,params);
        }
        paramsBean = new ParamsBean();
        paramsBean.setUrl(url);
        paramsBean.setmActivity(mActivity);
        paramsBean.setTag(tag);
        paramsBean.setParams(params);
        paramsBean.setEncrypt(isEncrypt);
        paramsBean.setHeaders(headers);
        paramsBean.setmParameters(mParameters);
        paramsBean.setShowprogressDia(isShowprogressDia);
        paramsBean.setDiaMsg(msg);

        // The request always goes out with OkHttpManger.PostMethod.
        return new PostFormRequest(paramsBean, files).setMethod(OkHttpManger.PostMethod).build();
    }

    private void appendSign(String path) {
        List<Map.Entry<String, String>> infoIds = new ArrayList<>(params.entrySet());
        // Sorting by key makes the signature independent of the map's iteration order, which for
        // an IdentityHashMap is unspecified.
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < infoIds.size(); i++) {
            // Parameters with null or empty values are left out of the signed text but are still
            // sent by appendParams.
            if(!TextUtils.isEmpty(infoIds.get(i).getValue())) {
                sb.append(infoIds.get(i));
                sb.append("&");
            }
        }
        // drop the trailing "&" when at least one parameter was appended
        StringBuilder signText = sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1) : sb;
        // Example: {b=2, a=1, c=""} gives "a=1&b=2" followed directly by the app key with no
        // separator; its MD5 in lower case is stored under "sign".
        signText.append(TwBaseInfo.gAppKey);
        LogUtil.e("eltator",path+ "\nsign原串 = " + signText.toString());
        String sign = MD5.getNativeMD5String(signText.toString()).toLowerCase();
        params.put("sign", sign);
    }

    private String appendParams(String url , Map<String,String> params){
        StringBuilder stringBuilder = new StringBuilder();
        if (params == null || params.isEmpty()) {
            return "";
        }
        for (String str : params.keySet()) {
            try {
                // Only values are URL-encoded, in UTF-8; keys go out as written and empty values
                // as "key=", so {a="x y"} becomes "a=x+y".
                stringBuilder.append(str).append("=").append(TextUtils.isEmpty(params.get(str)) ? "" : URLEncoder.encode(params.get(str), "utf-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The empty case returned earlier, so there is always a trailing "&" to remove here.
        return stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
    }


}
