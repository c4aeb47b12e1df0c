/*
 * Wraps TapVerificationDialog so callers can use either of two listener styles: a ConfirmListener,
 * told only on success, or a VerifyListener, told on both success and failure. Each constructor
 * sets only one of the two fields. The callback given to the tap dialog passes each result to
 * whichever field is non-null.
 */
package com.eltator.ui;

import android.app.Activity;

/**
 * The captcha gate before a login or register: shows TapVerificationDialog (tap the characters in
 * order) and, once it is passed, tells the listener.
 */
public class VerificationDialog {
    public final Activity activity;
    public ConfirmListener confirmListener;
    public VerifyListener verifyListener;

    public VerificationDialog(Activity activity, ConfirmListener listener) {
        this.activity = activity;
        this.confirmListener = listener;
    }

    public VerificationDialog(Activity activity, VerifyListener listener) {
        this.activity = activity;
        this.verifyListener = listener;
    }

    public void show() {
        // A missing or finishing activity turns show into a silent no-op, and no listener is told.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TapVerificationDialog dialog = new TapVerificationDialog();
        dialog.setVerifyCallback(new VerifyCallback() {
            @Override
            public void onVerifySuccess() {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                if (verifyListener != null) {
                    verifyListener.onVerifySuccess();
                }
            }

            @Override
            public void onVerifyFail() {
                // A ConfirmListener hears nothing on failure, since the tap dialog stays open and
                // draws a new code.
                if (verifyListener != null) {
                    verifyListener.onVerifyFail();
                }
            }
        });
        dialog.show(activity, "VerificationDialog");
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    public interface VerifyListener {
        void onVerifySuccess();

        void onVerifyFail();
    }

    public interface VerifyCallback {
        void onVerifySuccess();

        void onVerifyFail();
    }
}
