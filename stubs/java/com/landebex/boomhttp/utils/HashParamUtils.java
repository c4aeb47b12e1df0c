// Stand-in for the Boom event-log SDK's parameter helper (com.landebex.boomhttp.utils.HashParamUtils),
// an outside SDK that no registry serves: turns a flat JSON object into a key-sorted map, so that a
// signature built by walking the map is the same on both ends.
package com.landebex.boomhttp.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class HashParamUtils {

    /** Top-level keys of the JSON object with their values (nested objects and arrays as their JSON text). */
    public static Map<String, Object> toMap(String json) {
        Map<String, Object> map = new TreeMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                map.put(key, value == JSONObject.NULL ? "" : value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
