/*
 * Passes TapVerificationView results back to VerifyCodeDialog: on success it notifies the dialog's
 * callback and dismisses, and on failure it notifies and draws a new challenge. Reports are sent
 * only when a callback is set.
 */
package com.eltator.gamesdk.proguard;

import com.eltator.gamesdk.defineview.TapVerificationView;
import com.eltator.gamesdk.logreport.LogReportUtils;

class VerifyCodeListener implements TapVerificationView.VerifyListener {
    final VerifyCodeDialog dialog;
    VerifyCodeListener(VerifyCodeDialog verifyCodeDialog) {
        dialog = verifyCodeDialog;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            if (dialog.resultCallback != null) {
                dialog.resultCallback.onVerifySuccess();
                LogReportUtils.getDefault().onIntervalReport("690");
            }
            // Dismissal happens whether or not a callback is set.
            dialog.dismiss();
        } else {
            if (dialog.resultCallback != null) {
                dialog.resultCallback.onVerifyFail();
                LogReportUtils.getDefault().onIntervalReport("700");
            }
            dialog.refreshVerifyText();
        }
    }
}
