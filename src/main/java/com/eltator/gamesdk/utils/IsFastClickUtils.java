/*
 * Static per-tag click throttle. Each tag keeps its own last accepted time in one shared map,
 * guarded by the class lock.
 */
package com.eltator.gamesdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Repeat-click guard: a click within the interval after the last accepted one (of the same tag)
 * is a fast click and is not accepted.
 */
public class IsFastClickUtils {

    /**
     * Tag used by the one-argument form, so all untagged callers share one timer.
     */
    private static final String NO_TAG = "";
    private static final Map<String, Long> lastClicks = new HashMap<>();

    public static boolean isFastClick(long interval) {
        return isFastClick(interval, NO_TAG);
    }

    public static synchronized boolean isFastClick(long interval, String tag) {
        long now = System.currentTimeMillis();
        Long last = lastClicks.get(tag);
        if (last != null && now - last < interval) {
            return true;
        }
        // Only accepted clicks update the time. With interval 1000, clicks at 0, 800 and 1200 ms
        // give false, true, false.
        lastClicks.put(tag, now);
        return false;
    }

    /**
     * Releases the tag's lock, so its next click is accepted at once.
     */
    public static synchronized void setFastClickTrue(String tag) {
        lastClicks.remove(tag);
    }
}
