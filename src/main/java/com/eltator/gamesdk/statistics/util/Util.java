/*
 * Static helpers that share process-wide state: a cached device id and the time of the last
 * accepted click. getDeviceParams fills the cache on first use from the Android id, falling back
 * to a random id persisted through SPUtils so it survives restarts; setUUID overrides or clears
 * the cache. isFastDoubleClick keeps one global timestamp for all callers.
 */
package com.eltator.gamesdk.statistics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.eltator.gamesdk.utils.SPUtils;

import java.util.UUID;

/**
 * Device id, network state and the double-click guard.
 */
public class Util {

    /**
     * Cache for getDeviceParams; an empty value means it has not been worked out yet.
     */
    private static String uuid = "";
    /**
     * Millis of the last click that isFastDoubleClick accepted. It starts at 0, so the first click
     * passes for any realistic interval.
     */
    private static long lastClickTime;

    /**
     * The device id sent as uuid, imei or device_id: the Android id, or else a random id kept in
     * the preferences. It is worked out once and kept until setUUID changes it.
     */
    public static String getDeviceParams(Context context) {
        if (TextUtils.isEmpty(uuid)) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                // The stored fallback is read before a new one is made, so the same random id is
                // reused across launches.
                id = (String) SPUtils.get(context, "eltator_uuid", "");
                if (TextUtils.isEmpty(id)) {
                    // The result is 32 hex characters, because the UUID's four dashes are removed.
                    id = UUID.randomUUID().toString().replace("-", "");
                    SPUtils.put(context, "eltator_uuid", id);
                }
            }
            uuid = id;
        }
        return uuid;
    }

    /**
     * Sets the kept device id; "" makes the next getDeviceParams work it out again (after a
     * permission grant).
     */
    public static void setUUID(String value) {
        uuid = value;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network counts as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the previous click came less than interval ms ago.
     */
    public static synchronized boolean isFastDoubleClick(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        // Only accepted clicks move the timestamp. With interval 500, clicks at 0, 300 and 600 ms
        // give false, true, false.
        lastClickTime = now;
        return false;
    }
}
