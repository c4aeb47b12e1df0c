/*
 * Static wrappers over android.util.Log at error and info level. String.valueOf turns a null
 * message into the text "null" instead of passing null on.
 */
package com.eltator.gamesdk.utils;

import android.util.Log;

/**
 * Log lines under the SDK's tag, or under a tag of the caller's.
 */
public class LogUtil {

    private static final String TAG = "eltator";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
