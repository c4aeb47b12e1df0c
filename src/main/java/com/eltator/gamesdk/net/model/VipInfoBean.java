/*
 * Both the bean and Data implement Serializable, so a VipInfoBean can be written whole. points and
 * vipUpNeed are ints and bar is a float fraction. The two description fields hold page URLs, not
 * text.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * The player's points and VIP level, as the VIP-info request answers them.
 */
public class VipInfoBean extends BaseDataV2 implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Must stay Serializable for the outer bean to serialize, since data is a non-transient field
     * of that type.
     */
    public static class Data implements Serializable {
        private int points;
        private String pointsDesc;
        private String vipName;
        private int vipUpNeed;
        private String vipNextLevel;
        private String vipDesc;
        private float bar;

        public int getPoints() {
            return points;
        }

        /**
         * URL of the points-rule page.
         */
        public String getPointsDesc() {
            return pointsDesc;
        }

        public String getVipName() {
            return vipName;
        }

        public int getVipUpNeed() {
            return vipUpNeed;
        }

        public String getVipNextLevel() {
            return vipNextLevel;
        }

        /**
         * URL of the VIP-rule page.
         */
        public String getVipDesc() {
            return vipDesc;
        }

        /**
         * Progress to the next level, 0..1.
         */
        public float getBar() {
            return bar;
        }
    }
}
