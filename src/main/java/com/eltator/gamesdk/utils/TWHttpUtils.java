/*
 * Reads typed values from the host app's manifest meta-data Bundle. Each getter fetches the Bundle
 * again through PackageManager and falls back to false, 0 or "" when it is missing. Values are
 * converted by type checks and text parsing instead of the Bundle's typed getters, so a key stored
 * with another type still yields a result.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Readers of the host manifest's application meta-data.
 */
public class TWHttpUtils {

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The boolean meta-data value, false when absent.
     */
    public static boolean getBooleanFromMetaData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return false;
        }
        Object value = metaData.get(key);
        // A non-Boolean value is parsed from its text, so "TRUE" gives true, and an absent key
        // (text "null") gives false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    /**
     * The integer meta-data value, 0 when absent or not a number.
     */
    public static int getIntFromMetaData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return 0;
        }
        Object value = metaData.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            // A string such as "42" is parsed. A float, other text or an absent key (text "null")
            // fails parsing and gives 0.
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The meta-data value as text (a number is given as its digits), "" when absent.
     */
    public static String getStringFromMetaData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null || metaData.get(key) == null) {
            return "";
        }
        // A numeric value arrives as a number, so an id of 123 comes back as "123".
        return String.valueOf(metaData.get(key));
    }
}
