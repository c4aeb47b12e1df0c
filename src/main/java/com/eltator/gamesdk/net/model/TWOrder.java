/*
 * Every nested type implements Serializable too, because Java serialization of an order writes its
 * non-transient fields, including the voucher list and dialog data. DialogData is also the payload
 * of the anti-addiction answer. There SystemService posts its content as an AuthenticationEvent
 * only when playero equals "dialog".
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * The order the server made for a payment (the data of the pay/create answer): its vouchers, and
 * on a refused order the limit dialog to show.
 */
public class TWOrder implements Serializable {
    private List<VoucherBean> voucher;
    /**
     * Null on an order that was not refused; it holds the limit dialog otherwise.
     */
    private DialogData dialogData;

    public List<VoucherBean> getVoucher() {
        return voucher;
    }

    public DialogData getDialogData() {
        return dialogData;
    }

    public static class DialogData implements Serializable {
        /**
         * SystemService acts only when this is exactly "dialog"; any other value, or null, is
         * ignored there.
         */
        private String playero;
        private DialogContent data;

        public String getPlayero() {
            return playero;
        }

        public DialogContent getData() {
            return data;
        }
    }

    public static class DialogContent implements Serializable {
        /**
         * Passed with msge into AuthenticationEvent by SystemService, as the buttons the prompt
         * offers.
         */
        private AntiOauthContent button;
        private String msge;

        public AntiOauthContent getButton() {
            return button;
        }

        public String getMsge() {
            return msge;
        }
    }

    public static class VoucherBean implements Serializable {
        private String code;
        private String title;
        private float money;
        private float minOrderMoney;
        private String expiredTime;
        /**
         * Parsed from the answer with no setter here, so a voucher's checked state is whatever the
         * server sent.
         */
        private boolean checked;

        public String getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }

        public float getMoney() {
            return money;
        }

        public float getMinOrderMoney() {
            return minOrderMoney;
        }

        public String getExpiredTime() {
            return expiredTime;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
