/*
 * One int carries the whole scan state. getData returns null when the answer has no data object,
 * so read it before scanStatus.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of the QR-code login confirmation (v2022/scan_qr_login): data.scanStatus is 100 when the
 * other device is logged in, 101 or 102 while it waits.
 */
public class QRLoginBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int scanStatus;

        public int getScanStatus() {
            return scanStatus;
        }
    }
}
