/*
 * Holds the suggested account name and password under data as strings. data is null when the
 * answer does not carry it.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of the suggested-account request: a free account name and a password to register with.
 */
public class FastRegisterBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String uname;
        private String pwd;

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
