/*
 * Keeps one lazily created instance for the whole process. It hands out a new builder on every
 * call, so no two request chains share builder state. The instance also holds a single
 * business-error listener, which other code reads back through the getter.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.service.BaseService;

/**
 * Entry of the network layer: a builder for the do-API (postBASE_URL, postDATAS_URL) or for a
 * literal URL (postV2, then url(..)). Holds the listener told of every non-zero error_code.
 */
public class TwHttpUtils {
    private static volatile TwHttpUtils instance;
    private OnBusinessErrorCodeListener onBusinessErrorCodeListener;

    public static TwHttpUtils getInstance() {
        // Double-checked locking. The volatile field lets the second check see a fully built
        // instance made by another thread, and the lock ensures only one instance is created.
        if (instance == null) {
            synchronized (TwHttpUtils.class) {
                if (instance == null) {
                    instance = new TwHttpUtils();
                }
            }
        }
        return instance;
    }

    public TwHttpRequestBuilder postBASE_URL() {
        return new PostFormBuilder(BaseService.BASE_URL);
    }

    public TwHttpRequestBuilder postDATAS_URL() {
        return new PostFormBuilder(BaseService.DATAS_URL);
    }

    public PostFormV2Builder postV2() {
        // The cast picks the String constructor when passing null. The URL starts out empty of a
        // value until the caller supplies it.
        return new PostFormV2Builder((String) null);
    }

    public OnBusinessErrorCodeListener getOnBusinessErrorCodeListener() {
        return onBusinessErrorCodeListener;
    }

    /**
     * Only one listener is kept: setting a new one replaces the old one, and null removes it.
     */
    public void setOnBusinessErrorCodeListener(OnBusinessErrorCodeListener listener) {
        this.onBusinessErrorCodeListener = listener;
    }

    public interface OnBusinessErrorCodeListener {
        void onErrorCodeNotice(int code, String msg);
    }
}
