/*
 * Runs after the result toast: clears the verification view for a fresh round, then tells its
 * listener whether the check passed, which is when what equals 1.
 */
package com.eltator.gamesdk.defineview;

public class DismissRunnable implements Runnable {
    public final VerifyHandler handler;
    public final int what;

    public DismissRunnable(VerifyHandler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        handler.view.reset();
        if (TapVerificationView.getVerifyListener(handler.view) != null) {
            TapVerificationView.getVerifyListener(handler.view).onResult(what == 1);
        }
    }
}
