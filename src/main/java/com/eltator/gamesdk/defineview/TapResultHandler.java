/*
 * Turns a verification result message into a toast and, one second later, into a reset of the
 * TapVerificationView and a call to its listener, all on this handler's thread.
 */
package com.eltator.gamesdk.defineview;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows a success toast for message 1 and a failure toast for anything else. After 1000 ms it
 * resets the view and reports whether what was 1.
 */
class TapResultHandler extends Handler {
    final TapVerificationView view;

    TapResultHandler(TapVerificationView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Copied to a final local because the delayed Runnable runs after handleMessage returns,
        // when the Message may already be recycled.
        final int what = msg.what;
        if (what == 1) {
            Toast.makeText(view.getContext(), "验证成功!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(view.getContext(), "验证失败!", Toast.LENGTH_SHORT).show();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                view.reset();
                if (TapVerificationView.getVerifyListener(view) != null) {
                    // Example: what 1 gives onResult(true); what 0 or 2 gives onResult(false).
                    TapVerificationView.getVerifyListener(view).onResult(what == 1);
                }
            }
        }, 1000);
    }
}
