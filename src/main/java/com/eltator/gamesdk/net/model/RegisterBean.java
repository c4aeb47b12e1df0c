/*
 * Data holds only the new account's uname, pwd and uid as strings. Unlike LoginInfoBean.Data it
 * has no phone, real-name or verification fields.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of a registration (and of the legacy quick-register account request): the new account.
 */
public class RegisterBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String uname;
        private String pwd;
        private String uid;

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }

        public String getUid() {
            return uid;
        }
    }
}
