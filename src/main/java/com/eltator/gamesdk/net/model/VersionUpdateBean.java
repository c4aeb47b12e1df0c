/*
 * versionCode is the only numeric field. updateType and downloadType arrive as strings, so they
 * are compared by value with "2", "3" or "1", not as numbers.
 */
package com.eltator.gamesdk.net.model;

/**
 * The update check's answer (/v2022/init/version): the newest version and how to get it.
 * updateType "2" shows the download progress, "3" forces the update; downloadType "1" opens
 * downloadPath in the browser, other values download inside the app.
 */
public class VersionUpdateBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * A primitive int, so a missing key reads as 0.
         */
        private int versionCode;
        private String versionName;
        private String updateTip;
        private String downloadPath;
        private String updateType;
        /**
         * Only "1" is singled out; every other value, null included, means the in-app download.
         */
        private String downloadType;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getUpdateTip() {
            return updateTip;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        public String getUpdateType() {
            return updateType;
        }

        public String getDownloadType() {
            return downloadType;
        }
    }
}
