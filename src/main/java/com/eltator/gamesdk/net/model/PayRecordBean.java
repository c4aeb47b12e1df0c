/*
 * Data holds the Record rows and the month's total. Money and the total arrive as strings and are
 * neither parsed nor summed here.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * Answer of the recharge-record request: the month's payments and their total.
 */
public class PayRecordBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Record> recordList;
        /**
         * Taken from the server as sent, not computed from recordList.
         */
        private String payTotal;

        public List<Record> getRecordList() {
            return recordList;
        }

        public String getPayTotal() {
            return payTotal;
        }

        public static class Record {
            private String productName;
            /**
             * A string as the server formats it; no date parsing happens here.
             */
            private String payTime;
            private String money;

            public String getProductName() {
                return productName;
            }

            public String getPayTime() {
                return payTime;
            }

            public String getMoney() {
                return money;
            }
        }
    }
}
