/*
 * Receives the pass (1) or fail (0) message from TapVerificationView, shows a short toast, and one
 * second later posts a DismissRunnable that resets the view and reports the result.
 */
package com.eltator.gamesdk.defineview;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class VerifyHandler extends Handler {
    public final TapVerificationView view;

    public VerifyHandler(TapVerificationView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final int what = msg.what;
        if (what == 1) {
            Toast.makeText(view.getContext(), "验证成功!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(view.getContext(), "验证失败!", Toast.LENGTH_SHORT).show();
        }
        postDelayed(new DismissRunnable(this, what), 1000);
    }


}
