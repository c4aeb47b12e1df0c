/*
 * Reduces the order state to one flag. isSuccess is false both when the order failed and when the
 * answer lacks the key.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of order/get_order_state.
 */
public class QueryOrderResultBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
