/*
 * Static JSON helpers over one shared Gson instance; Gson is thread-safe, so it can serve every
 * caller.
 */
package com.eltator.gamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * JSON through Gson.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return GSON.fromJson(json, typeOfT);
    }

    /**
     * The top-level value of key as a string, or "" when the text is no JSON object or has no
     * such key. For example {"requestid":"ab"} and "requestid" give "ab".
     */
    public static String getValue(String json, String key) {
        try {
            // Malformed text and a null json both surface as a RuntimeException here, which the
            // catch turns into "".
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return "";
            }
            JsonObject object = element.getAsJsonObject();
            JsonElement value = object.get(key);
            // A key mapped to JSON null reads the same as a missing key.
            if (value == null || value.isJsonNull()) {
                return "";
            }
            // A primitive gives its text, so {"n":5} gives "5" and {"b":true} gives "true". An
            // object or array gives its JSON, so {"a":[1,2]} gives "[1,2]".
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
