/*
 * Reports the SDK version as a display name and an integer code.
 */
package com.eltator.gamesdk;

public class TwVersion {
    public static String getVersionName() {
        return "5.0.8";
    }
    public static int getVersionCode() {
        return 508;
    }
}
