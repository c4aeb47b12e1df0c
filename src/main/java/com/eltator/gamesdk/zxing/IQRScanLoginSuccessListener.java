/*
 * Callback with no arguments that ZxingManager uses to report a confirmed QR login.
 */
package com.eltator.gamesdk.zxing;

/**
 * Told when a scanned QR code has logged the player in on the other device.
 */
public interface IQRScanLoginSuccessListener {
    void onQRLoginSuccess();
}
