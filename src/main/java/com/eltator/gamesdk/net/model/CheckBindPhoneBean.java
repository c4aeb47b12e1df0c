/*
 * The bind state and the reminder sit under data. The reminder's classes are Serializable, so a
 * screen can be handed the whole tip with its message, button and clLabel.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * Answer of the bind-phone check: whether the user has a phone bound, and if not, the reminder
 * to show.
 */
public class CheckBindPhoneBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * An int flag; a key missing from the answer leaves 0.
         */
        private int is_bind;
        private DataTips tips;

        public int getIs_bind() {
            return is_bind;
        }

        public DataTips getTips() {
            return tips;
        }

        /**
         * Implements Serializable, as Button does, so the tip and its button can be passed on
         * together.
         */
        public static class DataTips implements Serializable {
            private String msge;
            private Button button;
            private int clLabel;

            public String getMsge() {
                return msge;
            }

            public Button getButton() {
                return button;
            }

            public int getClLabel() {
                return clLabel;
            }
        }

        public static class Button implements Serializable {
            /**
             * The label of the bind-phone button, as sent.
             */
            private String bindPhone;

            public String getBindPhone() {
                return bindPhone;
            }
        }
    }
}
