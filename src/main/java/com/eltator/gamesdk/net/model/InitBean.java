/*
 * Maps the init answer into two parts under data. uiConfig holds the switches and links that shape
 * the login screens, and customer holds the support contacts. When the answer leaves out a key,
 * Gson keeps that field's Java default. The nested classes are static, so callers can hold and
 * pass each part on its own.
 */
package com.eltator.gamesdk.net.model;

/**
 * The init answer, kept whole as INITLOGINDATA for the login screens, the floating ball and
 * the user centre: the switches of the login UI and the customer-service contacts.
 */
public class InitBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private UiConfig uiConfig;
        private Customer customer;

        public UiConfig getUiConfig() {
            return uiConfig;
        }

        public Customer getCustomer() {
            return customer;
        }
    }

    public static class UiConfig {
        private String userPrivacyUrl;
        private int regHidden;
        /**
         * A nested object that is null when the answer leaves it out, so check getOnceLoginData()
         * before calling getOnceLoginStatus().
         */
        private OnceLoginData onceLoginData;
        /**
         * Gson builds UiConfig through its no-arg constructor, so this initial 1 stays when the
         * answer leaves out the key. Every other int switch here falls back to 0 instead.
         */
        private int showBuoy = 1;
        private int useMixSdk;
        private String mixSdkUrl;
        private String prepaidUrl;
        /**
         * Same name as GetGameCssBean.Data's scanSwitch, but this copy is read from the init
         * answer.
         */
        private int scanSwitch;
        private int agreementCheck;
        private int verifySwitch;
        private int agreementSwitch;
        /** 1 when the captcha is asked before a quick login (BaseLoginView.isPassportCheckEnabled). */
        private int passportCheck;

        public int getPassportCheck() {
            return passportCheck;
        }

        public String getUserPrivacyUrl() {
            return userPrivacyUrl;
        }

        public int getRegHidden() {
            return regHidden;
        }

        public OnceLoginData getOnceLoginData() {
            return onceLoginData;
        }

        public int getShowBuoy() {
            return showBuoy;
        }

        public int getUseMixSdk() {
            return useMixSdk;
        }

        public String getMixSdkUrl() {
            return mixSdkUrl;
        }

        public String getPrepaidUrl() {
            return prepaidUrl;
        }

        public int getScanSwitch() {
            return scanSwitch;
        }

        public int getAgreementCheck() {
            return agreementCheck;
        }

        public int getVerifySwitch() {
            return verifySwitch;
        }

        public int getAgreementSwitch() {
            return agreementSwitch;
        }
    }

    public static class OnceLoginData {
        /**
         * A key missing from the answer leaves 0.
         */
        private int onceLoginStatus;

        public int getOnceLoginStatus() {
            return onceLoginStatus;
        }
    }

    /**
     * The support contacts as strings. The onkf and kft keys also appear in GetGameCssBean.Data,
     * filled from a different request.
     */
    public static class Customer {
        private String onkf;
        private String kft;
        private String pyqn;
        private String gzh_url;

        public String getOnkf() {
            return onkf;
        }

        public String getKft() {
            return kft;
        }

        public String getPyqn() {
            return pyqn;
        }

        public String getGzh_url() {
            return gzh_url;
        }
    }
}
