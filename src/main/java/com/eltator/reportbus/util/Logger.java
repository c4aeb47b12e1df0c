/*
 * Debug-level logging under one tag; a null message is written as "null".
 */
package com.eltator.reportbus.util;

import android.util.Log;

/**
 * Debug log lines of the report bus.
 */
public class Logger {

    private static final String TAG = "reportbus";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
