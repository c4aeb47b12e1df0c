/*
 * Extends the do-API base BaseData, not BaseDataV2. payType lists the method codes as plain
 * strings in the server's order, and is null when omitted.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * Answer of do=retPayType: the pay methods the cashier offers ("zfb", "wx").
 */
public class RetPayTypeBean extends BaseData {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<String> payType;

        public List<String> getPayType() {
            return payType;
        }
    }
}
