/*
 * Shows a notice that counts down from 3 on its label and then logs out. A java.util.Timer fires
 * every second off the main thread and posts label updates to the view. When the count drops below
 * 0 the timer is cancelled, and a posted runnable calls the DismissListener, reports the logout to
 * the plugin and dismisses. Tapping the label does the same at once. A message given to setMessage
 * before showing replaces the notify text. The window is sized in onStart.
 */
package com.eltator.gamesdk.proguard;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.proguard.com.DismissListener;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LogoutAfterUpgradeDialog extends BaseDialogFragment {

    /**
     * Cancelled when the count ends, on a label tap, and in onDestroyView, which also sets it to
     * null.
     */
    private Timer countdownTimer = new Timer();

    private int countdown = 3;

    private TextView backLoginView;
    private TextView notifyView;
    private String message;

    private DismissListener listener;

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_logout_afterupdataaccount";
    }

    @Override
    public void initView(View view) {
        backLoginView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_back_login"));
        notifyView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_back_login_notify"));
        // The label shows 3 straight away; the first tick at delay 0 shows the same value again.
        backLoginView.setText("返回登录(" + countdown + "s)");

        try {
            countdownTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    backLoginView.post(new Runnable() {

                        @Override
                        public void run() {
                            // The value is shown and then decremented on the main thread, while
                            // the check below runs on the timer thread.
                            backLoginView.setText("返回登录(" + countdown + "s)");
                            countdown--;
                        }
                    });
                    if (countdown < 0) {
                        countdown = 3;
                        countdownTimer.cancel();
                        backLoginView.post(new Runnable() {

                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onDismiss();
                                }
                                SDKPlugin.getInstance().getPluginResultListener().onLogout();
                                // dismissAllowingStateLoss does not throw if the activity state
                                // has already been saved, which can happen because this runs after
                                // a delay.
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            dismissAllowingStateLoss();
        }
        setCancelable(false);
        if (!TextUtils.isEmpty(message)) {
            notifyView.setText(message);
        }
        backLoginView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismiss();
                }
                SDKPlugin.getInstance().getPluginResultListener().onLogout();
                dismissAllowingStateLoss();
                // The null check is needed because onDestroyView may already have cleared the
                // field.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Both sides follow the longer screen side. In landscape at 1920x1080, width 0.45 and
            // height 0.35 of 1920 give 864x672. Portrait 1080x1920 uses the height instead and
            // gives the same 864x672.
            if (metrics.widthPixels > metrics.heightPixels) {

                getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.45), (int) (metrics.widthPixels * 0.35));
            } else {
                getDialog().getWindow().setLayout((int) (metrics.heightPixels * 0.45), (int) (metrics.heightPixels * 0.35));
            }
        }
    }

}
