/*
 * Chains the QR scanner to the login confirmation dialog. startScan stores the listener, scans on
 * the game's activity, and opens a QrLoginDialog for each scanned code, with the code as its
 * token. The dialog's success is forwarded to whichever listener is stored when it fires. A
 * cancelled scan does nothing.
 */
package com.eltator.gamesdk.zxing;

import android.app.Activity;
import android.os.Bundle;

import com.eltator.gamesdk.proguard.QrLoginDialog;
import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * Entry of the QR-code login: startScan opens the scanner; a scanned code opens QrLoginDialog,
 * which confirms the login of the other device, and its success is reported to the listener.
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
        // gContext must be an Activity; any other context makes this cast throw
        // ClassCastException.
        final Activity activity = (Activity) TwBaseInfo.gContext;
        QrScanner.scan(activity, new QrScanner.ResultCallback() {
            @Override
            public void onScanned(String code) {
                QrLoginDialog dialog = new QrLoginDialog();
                Bundle args = new Bundle();
                args.putString(QrLoginDialog.ARG_QR_TOKEN, code);
                dialog.setArguments(args);
                dialog.setListener(new QrLoginDialog.OnQrLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        // The field is read when success arrives, so the listener from a later
                        // startScan call receives it.
                        if (ZxingManager.this.listener != null) {
                            ZxingManager.this.listener.onQRLoginSuccess();
                        }
                    }
                });
                dialog.show(activity, "QrLoginDialog");
            }

            @Override
            public void onCancelled() {
            }
        });
    }
}
