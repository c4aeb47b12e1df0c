/*
 * Wraps every cancel and dismiss listener so the Dialog holds it only through a WeakReference.
 * When the event fires, the wrapper calls the listener if it is still alive and does nothing once
 * it has been collected. A null listener is passed on as null, which clears the slot.
 */
package com.eltator.gamesdk.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * A Dialog that holds its cancel and dismiss listeners weakly. The Dialog keeps the Messages
 * that call them after it is gone, so a strong listener (a DialogFragment) would outlive its
 * screen.
 */
public class WeakDialog extends Dialog {

    public WeakDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // A listener that nothing else references, such as a lambda created inline, can be
        // collected before the event fires and then never runs.
        super.setOnCancelListener(listener == null ? null : new WeakCancelListener(listener));
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener == null ? null : new WeakDismissListener(listener));
    }

    private static class WeakCancelListener implements OnCancelListener {
        private final WeakReference<OnCancelListener> ref;

        WeakCancelListener(OnCancelListener listener) {
            ref = new WeakReference<>(listener);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Reading the reference once into a local keeps the listener alive for the length of
            // the call.
            OnCancelListener listener = ref.get();
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }

    private static class WeakDismissListener implements OnDismissListener {
        private final WeakReference<OnDismissListener> ref;

        WeakDismissListener(OnDismissListener listener) {
            ref = new WeakReference<>(listener);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            OnDismissListener listener = ref.get();
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        }
    }
}
