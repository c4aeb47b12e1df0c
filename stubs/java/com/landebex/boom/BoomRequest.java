// Stand-in for the Boom event-log SDK's transport hook (com.landebex.boom.BoomRequest), an outside
// SDK that no registry serves. The app registers one implementation (core.OkHttpRequester) with
// Boom.init; Boom hands every finished event to it.
package com.landebex.boom;

import org.json.JSONObject;

public interface BoomRequest {

    /** Sends one event (its keys in jsonObject) to baseUrl + partUrl and answers through callback. */
    void onRequest(String baseUrl, String partUrl, JSONObject jsonObject, BoomRequestCallBack callback);

    interface BoomRequestCallBack {
        void onResponse(JSONObject jsonObject);

        void onError(int code, String msg);
    }
}
