/*
 * data is a bare list, one Data per cell of the grid. status is a String, so it is compared with
 * "true" as text, not parsed as a boolean.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * The VIP rights grid.
 */
public class VipRightsBean extends BaseDataV2 {
    /**
     * Null, not empty, when the answer omits it.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String title;
        /**
         * "true" when the player's level has unlocked the right.
         */
        private String status;
        private String text;
        private String icon;
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getStatus() {
            return status;
        }

        public String getText() {
            return text;
        }

        public String getIcon() {
            return icon;
        }

        public String getDesc() {
            return desc;
        }
    }
}
