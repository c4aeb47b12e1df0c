/*
 * Holds only data.phone. If the answer has no data object, getData() returns null.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of "has this account a bound phone": data.phone is empty when it has none.
 */
public class CheckAccountHasPhoneBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String phone;

        public String getPhone() {
            return phone;
        }
    }
}
