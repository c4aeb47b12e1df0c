// Stand-in for the Boom event-log SDK (com.landebex.boom.Boom), an outside SDK that no registry serves.
// Boom.create(name) starts an event, message/put/status fill it, endEvent() finishes it and hands it to
// the BoomRequest registered with init(baseUrl, request) (the app's core.OkHttpRequester), which posts
// it to baseUrl + PART_URL. Events finished before a request is registered wait (at most MAX_PENDING)
// and go out when init is called.
package com.landebex.boom;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Boom {

    private static final String TAG = "Boom";
    /** Path of the event endpoint under the registered base URL. */
    public static final String PART_URL = "/boom/event";
    static final int MAX_PENDING = 200;

    private static final Object LOCK = new Object();
    private static String sBaseUrl;
    private static BoomRequest sRequest;
    private static final Deque<JSONObject> sPending = new ArrayDeque<>();

    private final String event;
    private String message = "";
    private boolean status = true;
    private final Map<String, String> params = new LinkedHashMap<>();

    private Boom(String event) {
        this.event = event;
    }

    /** Registers the transport and sends the events that waited for it. */
    public static void init(String baseUrl, BoomRequest request) {
        List<JSONObject> waiting;
        synchronized (LOCK) {
            sBaseUrl = baseUrl;
            sRequest = request;
            waiting = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (JSONObject json : waiting) {
            send(baseUrl, request, json);
        }
    }

    public static Boom create(String event) {
        return new Boom(event);
    }

    public Boom message(String message) {
        this.message = message == null ? "" : message;
        return this;
    }

    public Boom put(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public Boom status(boolean status) {
        this.status = status;
        return this;
    }

    /** Finishes the event: sends it now if a transport is registered, else keeps it for init. */
    public void endEvent() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("status", status ? "1" : "0");
            json.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            json.put("boom_message", message);
        } catch (JSONException e) {
            Log.w(TAG, "event " + event + " not built", e);
            return;
        }
        String baseUrl;
        BoomRequest request;
        synchronized (LOCK) {
            baseUrl = sBaseUrl;
            request = sRequest;
            if (request == null) {
                if (sPending.size() >= MAX_PENDING) {
                    sPending.removeFirst();
                }
                sPending.addLast(json);
                return;
            }
        }
        send(baseUrl, request, json);
    }

    private static void send(String baseUrl, BoomRequest request, final JSONObject json) {
        try {
            request.onRequest(baseUrl, PART_URL, json, new BoomRequest.BoomRequestCallBack() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d(TAG, "sent " + json.optString("event"));
                }

                @Override
                public void onError(int code, String msg) {
                    Log.w(TAG, "event " + json.optString("event") + " failed: " + code + ", " + msg);
                }
            });
        } catch (RuntimeException e) {
            Log.w(TAG, "event " + json.optString("event") + " not sent", e);
        }
    }
}
