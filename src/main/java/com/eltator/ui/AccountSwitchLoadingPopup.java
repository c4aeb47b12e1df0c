/*
 * Shows a full-screen, transparent popup that greets the account while it logs in, and confirms on
 * its own after a short countdown unless the switch button is tapped. show places the popup and
 * starts a Timer whose task posts a message each second to a main-thread Handler. That handler
 * lowers countdownMillis and, once it drops below zero, stops the timers, dismisses the popup and
 * calls onConfirm. Tapping the button instead stops the timers, calls onCancel and dismisses.
 */
package com.eltator.ui;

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

import com.eltator.gamesdk.utils.DisplayUtil;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AccountSwitchLoadingPopup extends PopupWindow implements View.OnClickListener {

    public LoadingPopupListener listener;

    public String accountName="";
    public Button switchButton;
    public TextView loadingText;
    public View rootView;

    /**
     * Remaining time in milliseconds, lowered by 1000 per tick. Starting from 2000, the ticks at 0
     * s, 1 s and 2 s leave 1000, 0 and -1000, so the popup closes on the third tick, about two
     * seconds after show.
     */
    public long countdownMillis = 2 * 1000;
    public Timer timer;
    public TimerTask timerTask;
    public final Activity activity;
    /**
     * Always true, so setOutsideTouchable(!dismissible) turns outside touches off.
     */
    public final boolean dismissible = true;

    public AccountSwitchLoadingPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    public void startTimer() {
        timer = new Timer();
        timerTask = new CountdownTimerTask();
        // The first tick fires at once and then every second, on the Timer's own thread rather
        // than the UI thread.
        timer.schedule(timerTask, 0, 1000L);
    }

    /**
     * Can run repeatedly, because each field is null-checked and cleared after it is cancelled.
     */
    private void stopTimers() {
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
            Log.i("gamesdk", "stopTimer:"+e.getMessage());
        }

    }

    public void show() {
        // The isShowing guard keeps a second call from starting another timer alongside the first.
        if (!isShowing()) {
            // Anchored to its own content view at top centre, 10 dp below the top edge.
            showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dip2px(activity, 10));
            startTimer();
        }
    }


    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(TwUtils.addRInfo(activity,"layout", "eltator_pop_swiaccountloading"), null, false);
        accountName=TwUtils.getStringKeyForValue(activity,"eltator_account");
        switchButton = rootView.findViewById(TwUtils.addRInfo(activity,"id", "eltator_btn_swi_account"));
        switchButton.setVisibility(View.VISIBLE);
        switchButton.setOnClickListener(this);
        loadingText = rootView.findViewById(TwUtils.addRInfo(activity,"id", "eltator_tv_loading_text"));
        loadingText.setText("亲爱的"+accountName+"，登陆中");
        // Not focusable, so the activity behind keeps input focus while the popup covers the
        // screen.
        setFocusable(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(rootView);
        setOutsideTouchable(!dismissible);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(LoadingPopupListener listener) {
        this.listener = listener;
    }

    // Counts down once per timer tick and closes the popup when the time is used up
    public final Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // This runs on the main looper because ticks arrive from the Timer thread, and dismiss
            // must run on the UI thread.
            countdownMillis = countdownMillis - 1000L;
            Log.i("startTimer", "startTimer" + countdownMillis);
            if (countdownMillis < 0) {
                stopTimers();
                if (activity != null && isShowing()) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The timers stop first so the countdown is not left running after a cancel.
        stopTimers();
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    private class CountdownTimerTask extends TimerTask {
        @Override
        public void run() {
            // The handler ignores the message's what value; only the message's arrival counts.
            timerHandler.sendEmptyMessage(1);
        }
    }

}
