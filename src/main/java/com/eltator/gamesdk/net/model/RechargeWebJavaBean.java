/*
 * pay_info is a single string whose meaning depends on the pay type sent in the request, so the
 * caller must know that type to use it.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of pay/update_channel: how to pay the order with the chosen pay type. pay_info is the
 * Alipay order string, the WeChat pay page, or for a QR pay type ("aliQr", "wxQr") the URL of the
 * QR code image.
 */
public class RechargeWebJavaBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String pay_info;

        public String getPay_info() {
            return pay_info;
        }
    }
}
