/*
 * Shows a full-screen, non-focusable loading popup that names the account being logged in, and
 * closes it by itself after a short countdown. show starts a java.util.Timer whose task posts a
 * message every second to a main-looper Handler. The handler subtracts 1000 from remainingMillis
 * and, once the value drops below zero, stops the timer, dismisses the popup and calls onConfirm.
 * Pressing the switch button instead stops the timer, calls onCancel and dismisses.
 */
package com.eltator.gamesdk.eltator2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.ui.LoadingPopupListener;
import com.eltator.gamesdk.utils.DisplayUtil;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SwitchAccountLoadingPopup extends PopupWindow implements View.OnClickListener {

    private final boolean cancelable;
    private final Activity activity;

    private View contentView;
    private Button switchButton;
    private TextView loadingText;
    private Timer timer;
    private TimerTask timerTask;
    private String account = "";
    private LoadingPopupListener dismissListener;
    /**
     * Countdown budget in milliseconds. Starting at 2000 with an immediate first tick, the ticks
     * at 0 s, 1 s and 2 s leave 1000, 0 and -1000, so the popup closes on the third tick, about
     * two seconds after show.
     */
    private long remainingMillis = 2000L;
    private final Handler handler;

    public SwitchAccountLoadingPopup(Activity activity) {
        super(activity);
        this.cancelable = true;
        // Counts down once per tick; when time runs out the popup closes and the listener is notified.
        handler = new Handler(Looper.getMainLooper()) {
            // The timer task runs on the Timer's own thread and only posts a message. The
            // decrement, the dismiss and the listener call happen here on the main looper, where
            // views may be touched.
            @Override
            public void handleMessage(Message msg) {
                remainingMillis -= 1000;
                Log.i("startTimer", "startTimer" + remainingMillis);
                if (remainingMillis < 0) {
                    stopTimer();
                    if (activity != null && isShowing()) {
                        dismiss();
                    }
                    if (dismissListener != null) {
                        dismissListener.onConfirm();
                    }
                }
            }
        };
        this.activity = activity;
        initViews();
    }

    /**
     * Cancels and clears both the task and the timer, so a later call, for example from the
     * timeout after a button press, does nothing more. Any exception is only logged.
     */
    private void stopTimer() {
        try {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("gamesdk", "stopTimer:" + e.getMessage());
        }


    }

    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(TwUtils.addRInfo(activity, "layout", "eltator_pop_swiaccountloading"), null, false);
        // Read once at construction and built into the loading text, so a later change to the
        // stored value is not shown.
        account = TwUtils.getStringKeyForValue(activity, "eltator_account");
        switchButton = contentView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_swi_account"));
        switchButton.setVisibility(View.VISIBLE);
        switchButton.setOnClickListener(this);
        loadingText = contentView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_loading_text"));
        loadingText.setText("亲爱的" + account + "，登陆中");
        // The popup does not take focus and ignores outside touches, and with MATCH_PARENT in both
        // directions it spans the screen.
        setFocusable(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        // Returning early keeps a second show from starting another timer while the popup is
        // visible.
        if (isShowing()) {
            return;
        }
        // Anchored at the top centre, 10 dp down, converted to pixels by DisplayUtil.dip2px.
        showAtLocation(contentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dip2px(activity, 10));
        startTimer();
    }

    public void setDismissListener(LoadingPopupListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };

        // A zero delay makes the first tick immediate, with one tick every 1000 ms after that.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        // Stopping the timer first prevents further ticks from reaching the timeout branch once
        // the cancel callback has run.
        stopTimer();
        if (dismissListener != null) {
            dismissListener.onCancel();
        }
        dismiss();
    }
}
