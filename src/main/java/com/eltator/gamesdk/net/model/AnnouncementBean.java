/*
 * Mapped from JSON. When the server leaves out data or one of its fields, it keeps the Java
 * default, so a missing ratio reads as 0.
 */
package com.eltator.gamesdk.net.model;

/**
 * The announcement pop-up's answer (/v2022/notice/dialog and /v2022/notice/dialog_after_login):
 * the page to show and its height-to-width ratio. No url: no announcement.
 */
public class AnnouncementBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;
        /**
         * Height divided by width: for example, a page 600 tall and 400 wide gives 1.5.
         */
        private float aspectRatio;

        public String getUrl() {
            return url;
        }

        public float getAspectRatio() {
            return aspectRatio;
        }
    }
}
