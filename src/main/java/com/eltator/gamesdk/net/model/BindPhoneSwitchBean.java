/*
 * Three int switches sit under data. The setters let code write a value locally after parsing or
 * without any answer at all.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of the bind-phone switch request: for each moment (after login, before and after a
 * recharge) whether the bind-phone reminder is shown (non-zero) or not (0).
 */
public class BindPhoneSwitchBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * A key missing from the answer leaves 0 here, so the reminder stays hidden at that
         * moment.
         */
        private int after_login;
        private int before_recharge;
        private int after_recharge;

        public int getAfter_login() {
            return after_login;
        }

        public void setAfter_login(int after_login) {
            this.after_login = after_login;
        }

        public int getBefore_recharge() {
            return before_recharge;
        }

        public void setBefore_recharge(int before_recharge) {
            this.before_recharge = before_recharge;
        }

        public int getAfter_recharge() {
            return after_recharge;
        }

        public void setAfter_recharge(int after_recharge) {
            this.after_recharge = after_recharge;
        }
    }
}
