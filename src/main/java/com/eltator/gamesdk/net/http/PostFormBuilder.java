/*
 * Sends the action name as an ordinary form parameter, so it travels in the body with every other
 * field the inherited builder collects.
 */
package com.eltator.gamesdk.net.http;

/**
 * The builder behind TwHttpUtils.postBASE_URL() and postDATAS_URL(): a PostFormV2Builder
 * (same form body and sign) whose addDo sends the action as form field "do".
 */
public class PostFormBuilder extends PostFormV2Builder {

    public PostFormBuilder(String url) {
        super(url);
    }

    @Override
    public TwHttpRequestBuilder addDo(String s) {
        return addParams("do", s);
    }
}
