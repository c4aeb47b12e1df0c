/*
 * Maps the user centre's list: each entry is one announcement with a title, a publish time, and
 * either a page URL or inline HTML.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * The announcement list of the user centre.
 */
public class AnnouncementListBean extends BaseDataV2 {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String title;
        /**
         * Kept as the server's string; nothing here parses it as a date or time.
         */
        private String pushTime;
        private String url;
        /**
         * HTML body, used when url is empty.
         */
        private String content;

        public String getTitle() {
            return title;
        }

        public String getPushTime() {
            return pushTime;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
