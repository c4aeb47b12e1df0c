/*
 * Adds a file list to the form data of TwHttpRequest and lets the builder set the HTTP method
 * before turning the request into a RequestCall.
 */
package com.eltator.gamesdk.net.http;

import java.util.List;

/**
 * A url-encoded form request built by PostFormV2Builder / PostFormBuilder.
 */
public class PostFormRequest extends TwHttpRequest {
    protected final List<FileInput> files;

    public PostFormRequest(ParamsBean paramsBean, List<FileInput> files) {
        super(paramsBean);
        this.files = files;
    }

    /**
     * Returns this so the builder can chain straight into build(); RequestCall later reads the
     * value back through getMethod().
     */
    public PostFormRequest setMethod(int method) {
        this.method = method;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }
}
