package com.eltator.stub.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request that reached the stand-in server: method, scheme, host, path, the query and form
 * values, the raw body, and (once answered) the answer's text.
 */
public final class StubRequest {
    private final String method;
    private final String scheme;
    private final String host;
    private final String path;
    private final String body;
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final Map<String, List<String>> headers;
    private volatile int status;
    private volatile String answer;

    StubRequest(String method, String scheme, String host, String path, String rawQuery, String body,
                Map<String, List<String>> headers) {
        this.method = method;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.body = body == null ? "" : body;
        this.query = parse(rawQuery);
        this.form = parse(this.body.startsWith("{") ? "" : this.body);
        this.headers = headers;
    }

    static Map<String, String> parse(String text) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!values.containsKey(key)) {
                values.put(key, value);
            }
        }
        return values;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** A form value, else a query value, else null. */
    public String param(String name) {
        String value = form.get(name);
        return value != null ? value : query.get(name);
    }

    /** A form or query value, or def when it is absent or empty. */
    public String param(String name, String def) {
        String value = param(name);
        return value == null || value.isEmpty() ? def : value;
    }

    /** The query and form values together (form values win). */
    public Map<String, String> params() {
        Map<String, String> all = new LinkedHashMap<String, String>(query);
        all.putAll(form);
        return Collections.unmodifiableMap(all);
    }

    /** "do:<value>" for the do-API, else the URL path. */
    public String key() {
        String action = param("do");
        return action != null && !action.isEmpty() ? "do:" + action : path;
    }

    public String method() {
        return method;
    }

    public String scheme() {
        return scheme;
    }

    public String host() {
        return host;
    }

    public String path() {
        return path;
    }

    public String body() {
        return body;
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /** The HTTP status of the answer (0 until answered). */
    public int status() {
        return status;
    }

    /** The text that was answered (null until answered). */
    public String answer() {
        return answer;
    }

    void answered(int status, String answer) {
        this.status = status;
        this.answer = answer;
    }

    @Override
    public String toString() {
        return method + " " + scheme + "://" + host + path + " " + params();
    }
}
