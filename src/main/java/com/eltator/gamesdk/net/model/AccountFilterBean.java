/*
 * Parses the filter answer into saved-account entries under data.userList. If the answer leaves
 * out data or the list, that part stays null.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * Answer of the saved-account filter: of the accounts sent, those the server still knows.
 */
public class AccountFilterBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<LoginInfo> userList;

        public List<LoginInfo> getUserList() {
            return userList;
        }
    }
}
