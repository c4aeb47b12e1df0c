package com.eltator.stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The log service's event endpoint (http://sdklogapi.example/boom/event), where the Boom log SDK
 * posts each event through core.OkHttpRequester. It checks the sign as OkHttpRequester makes it
 * (md5 of "k=v&..." over the fields in the order sent, leaving out sign, boom_message, data and
 * empty values, plus the salt) and answers {"code":0,...} with the event's name, or code 1 for a
 * bad sign. The events stay in StubServer.requests("/boom/event").
 */
final class LogApi {
    static final String SIGN_SALT = "YOUR_SIGN_SALT";

    private LogApi() {
    }

    static void register() {
        StubServer.route("/boom/event", r -> {
            String sign = r.param("sign", "");
            if (!sign.equals(sign(r.params()))) {
                return StubServer.v1Error(1, "sign error");
            }
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("event", r.param("event", ""));
            StubServer.log("log event " + r.param("event", "") + " " + r.param("boom_message", ""));
            return StubServer.v1(fields);
        });
    }

    private static String sign(Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String key = e.getKey();
            if (key.equals("sign") || key.equals("boom_message") || key.equals("data") || e.getValue().isEmpty()) {
                continue;
            }
            text.append(key).append('=').append(e.getValue()).append('&');
        }
        if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest((text + SIGN_SALT).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
