package com.eltator.gamesdk.zxing;

/**
 * Entry of the QR-code login: startScan opens the scanner, and the login the scanned code
 * confirms is reported to the listener. The scanner (camera) and the confirmation dialog are
 * joined here by the QR-login work (issue 4); until then startScan only keeps the listener.
 */
public class ZxingManager {
    private static ZxingManager instance;

    private IQRScanLoginSuccessListener listener;

    public static synchronized ZxingManager getInstance() {
        if (instance == null) {
            instance = new ZxingManager();
        }
        return instance;
    }

    public void startScan(IQRScanLoginSuccessListener listener) {
        this.listener = listener;
    }
}
