/*
 * Maps the do-API answer under data. Every link and contact is a string kept exactly as sent,
 * while the unread mark and the scan switch are ints.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * The game's service settings (do=getGameCss): customer-service page and QQ, phone, public
 * account, group, site links, the unread mark of the service page and the QR-scan switch.
 */
public class GetGameCssBean extends BaseData implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Serializable, so the settings can be handed as one object to the screens that show them.
     */
    public static class Data implements Serializable {
        private String onkf;
        private String kfq;
        private String kft;
        private String gzh;
        private String pyq;
        private String download_url;
        private String game_url;
        /**
         * An int; a key missing from the answer leaves 0.
         */
        private int onkf_unread;
        private int scanSwitch;

        public String getOnkf() {
            return onkf;
        }

        public String getKfq() {
            return kfq;
        }

        public String getKft() {
            return kft;
        }

        public String getGzh() {
            return gzh;
        }

        public String getPyq() {
            return pyq;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getGame_url() {
            return game_url;
        }

        public int getOnkf_unread() {
            return onkf_unread;
        }

        public int getScanSwitch() {
            return scanSwitch;
        }
    }
}
