/*
 * Static helpers that read attribution ids from the manifest through TWHttpUtils and probe the
 * PackageManager for another package.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The game's attribution ids (manifest meta-data ELTATOR_AGENTID and ELTATOR_SITEID, "0" when
 * absent) and installed-app checks.
 */
public class CommonFunctionUtils {

    public static String getAgentId(Context context) {
        String agentId = TWHttpUtils.getStringFromMetaData(context, "ELTATOR_AGENTID");
        // getStringFromMetaData gives "" for an absent key, so absent or blank maps to "0". A
        // numeric meta-data value comes back as its digits.
        return TextUtils.isEmpty(agentId) ? "0" : agentId;
    }

    public static String getSiteId(Context context) {
        String siteId = TWHttpUtils.getStringFromMetaData(context, "ELTATOR_SITEID");
        return TextUtils.isEmpty(siteId) ? "0" : siteId;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is the
            // not-installed signal. On Android 11 and later, a package hidden by visibility rules
            // also reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
