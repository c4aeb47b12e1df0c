/*
 * Type-dispatching wrappers over one private SharedPreferences file. put picks the typed setter
 * from the value's runtime class, and get picks the typed getter from the default's class, so a
 * key must be read with a default of the type it was written with. The key constants name entries
 * that other classes read and write through these two methods.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences. get and put choose the stored type from the value: String,
 * Integer, Boolean, Float or Long.
 */
public class SPUtils {

    private static final String FILE_NAME = "eltator_sdk";

    /** Result of the phone-state permission request (-100 = not asked yet). */
    public static final String PERMISSION_DEVICE_STATE = "permission_device_state";
    /** Result of the storage permission request (-100 = not asked yet). */
    public static final String PERMISSION_STORAGE_STATE = "permission_storage_state";
    /** When the permissions were last refused (millis). */
    public static final String PERMISSION_INTERVAL_TIME = "permission_interval_time";
    /** Whether shaking hides the float ball. */
    public static final String SUPPORTSENSOR = "support_sensor";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, null included, is stored as its String.valueOf text: a Double 1.5
            // becomes "1.5" and null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply persists asynchronously, but a following get sees the new value at once.
        editor.apply();
    }

    /**
     * The stored value of the default's type, or the default when the key is absent.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            // A mismatched default throws ClassCastException, for example a key put as Long and
            // read with an Integer default.
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A default of any other type, or null, reads a String with no default, so an absent key
        // gives null.
        return sp.getString(key, null);
    }
}
