/*
 * Keeps at most one loading dialog in a static field. Each show call first cancels and drops the
 * current dialog, then builds a new WeakDialog with the message and stores it, and
 * cancelDialogForLoading closes whichever dialog is stored. The returned Dialog is the same object
 * the class holds.
 */
package com.eltator.gamesdk.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * The app-wide loading dialog (layout eltator_dialog_loading, style tw_CustomDialog). A new one
 * replaces the one showing; cancelDialogForLoading closes it.
 */
public class TwLoadingDialog {

    /**
     * The dialog last shown, or null once it has been cancelled through this class.
     */
    private static Dialog loadingDialog;

    public static Dialog showDialogForLoading(Activity activity) {
        return showDialogForLoading(activity, "加载中...", true);
    }

    /**
     * Shows the loading dialog with msg ("加载中..." when empty). A cancelable one closes on
     * back, never on a touch outside.
     */
    public static Dialog showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        // Closing the previous dialog first keeps only one on screen; its cancel listener, if any,
        // runs at this point.
        cancelDialogForLoading();
        View view = LayoutInflater.from(activity).inflate(TwUtils.addRInfo(activity, "layout", "eltator_dialog_loading"), null);
        TextView msgText = view.findViewById(TwUtils.addRInfo(activity, "id", "tv_loadview_msg"));
        msgText.setText(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        loadingDialog = new WeakDialog(activity, TwUtils.addRInfo(activity, "style", "tw_CustomDialog"));
        loadingDialog.setCancelable(cancelable);
        // Touches outside never close it, even when cancelable is true; only the back key can.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        loadingDialog.show();
        return loadingDialog;
    }

    public static void cancelDialogForLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            // Cleared even when the dialog was no longer showing, so a second cancel call does
            // nothing.
            loadingDialog = null;
        }
    }
}
