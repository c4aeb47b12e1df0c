/*
 * Plain holder of a login answer: the account sits in the nested Data and the optional
 * verification step sits in Data.Dialog. LoginReturn.setInfoBean is the shown reader. It copies
 * Data into the session object, turns the boolean fcm into "1" or "0", and takes the session id
 * from the inherited getSessionId, not from Data.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of every login (account, phone code, one-click, auto login) and of the login-info
 * refresh. error_code 30050020 carries data.dialog: the account must be verified first.
 */
public class LoginInfoBean extends BaseDataV2 {
    /**
     * Null when the answer has no data object; setInfoBean then takes only the session id and
     * leaves the account fields as they were.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * setInfoBean copies every field except upgrade, dialog, deviceCheck and deviceTips. Those
     * stay reachable only through LoginReturn.getInfoBean, which keeps this whole bean.
     */
    public static class Data {
        private String uname;
        private String pwd;
        private String uid;
        private String phone;
        /** 1 when a phone is bound. */
        private int bindPhone;
        /** true when the real-name check is done. */
        private boolean fcm;
        private int age;
        /** 1 when this login registered the account. */
        private int reg;
        private int cancelResetLogin;
        private String cancelResetMsg;
        /** true when the account was upgraded (the upgrade entry is hidden then). */
        private boolean upgrade;
        /**
         * Stays null unless the answer carries a dialog object, and it is never copied into
         * LoginReturn.
         */
        private Dialog dialog;
        /** 1 when the login came from a device the server does not know (DeviceAuthDialog). */
        private int deviceCheck;
        private String deviceTips;

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }

        public String getUid() {
            return uid;
        }

        public String getPhone() {
            return phone;
        }

        public int getBindPhone() {
            return bindPhone;
        }

        public boolean isFcm() {
            return fcm;
        }

        public int getAge() {
            return age;
        }

        public int getReg() {
            return reg;
        }

        public int getCancelResetLogin() {
            return cancelResetLogin;
        }

        public String getCancelResetMsg() {
            return cancelResetMsg;
        }

        public boolean isUpgrade() {
            return upgrade;
        }

        public Dialog getDialog() {
            return dialog;
        }

        public int getDeviceCheck() {
            return deviceCheck;
        }

        public String getDeviceTips() {
            return deviceTips;
        }

        /**
         * What the verification step shows: its message, which checks it offers and the phone
         * the code goes to.
         */
        public static class Dialog {
            private String message;
            private boolean bindIdCard;
            private boolean bindPhone;
            private String phone;

            public String getMessage() {
                return message;
            }

            public boolean isBindIdCard() {
                return bindIdCard;
            }

            public boolean isBindPhone() {
                return bindPhone;
            }

            public String getPhone() {
                return phone;
            }
        }
    }
}
