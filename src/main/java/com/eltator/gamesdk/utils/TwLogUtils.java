/*
 * Static wrappers that log at error, info or warn level under one tag; String.valueOf writes a
 * null message as "null".
 */
package com.eltator.gamesdk.utils;

import android.util.Log;

/**
 * Log lines under the SDK's tag.
 */
public class TwLogUtils {

    private static final String TAG = "eltator";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
