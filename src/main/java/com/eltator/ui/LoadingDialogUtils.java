/*
 * Keeps at most one loading dialog in a static field. Every show variant ends in the synchronized
 * showLoading, which first dismisses the current dialog, and every hide variant ends in dismiss.
 */
package com.eltator.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.eltator.gamesdk.base.dialog.TwLoadingDialog;

/**
 * The one process-wide loading dialog of the login and account pages (the gamesdk name is
 * widget.LoadingDialog). A new show closes the previous one.
 */
public class LoadingDialogUtils {
    /**
     * Static, so the dialog stays reachable after the page that showed it; dismiss resets the
     * field to null.
     */
    private static Dialog loadingDialog;

    public static Dialog show(Context context) {
        return showLoading(context, "加载中...", true);
    }

    public static Dialog show(Context context, String msg, boolean cancelable) {
        return showLoading(context, msg, cancelable);
    }

    public static Dialog showLoading(Context context) {
        return showLoading(context, "加载中...", true);
    }

    public static Dialog showLoadingWithMessage(Context context, String msg, boolean cancelable) {
        return showLoading(context, msg, cancelable);
    }

    public static synchronized Dialog showLoading(Context context, String msg, boolean cancelable) {
        dismiss();
        // Only a live Activity can host the dialog; otherwise null is returned, though the
        // previous dialog has still been closed.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        loadingDialog = TwLoadingDialog.showDialogForLoading((Activity) context, msg, cancelable);
        return loadingDialog;
    }

    public static synchronized void dismiss() {
        // Errors from dismissing, for example a window whose activity is already gone, are
        // printed, and the field is cleared either way.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog = null;
    }

    public static void dismissLoading() {
        dismiss();
    }

    public static void hideLoading() {
        dismiss();
    }
}
