/*
 * A Button that runs one CountDownTimer at a time. startCountDown cancels any running timer,
 * remembers the idle text once, and rewrites the text every second until onFinish restores it.
 * Detaching from the window cancels the timer.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "send code" button: startCountDown disables it for 60 seconds, showing the seconds left,
 * then gives back its text and enables it again.
 */
public class CountDownTimerButton extends Button {
    private static final long MILLIS = 60 * 1000L;
    private CountDownTimer timer;
    private CharSequence idleText;

    public CountDownTimerButton(Context context) {
        super(context);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountDown() {
        if (timer != null) {
            timer.cancel();
        }
        // Captured only on the first start, so a restart during a countdown does not save "42s" as
        // the idle text.
        if (idleText == null) {
            idleText = getText();
        }
        setEnabled(false);
        timer = new CountDownTimer(MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are truncated: 59600 ms left shows 59s.
                setText((millisUntilFinished / 1000L) + "s");
            }

            @Override
            public void onFinish() {
                setText(idleText);
                setEnabled(true);
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After a cancel, onFinish never runs, so the button stays disabled until startCountDown
        // runs again.
        if (timer != null) {
            timer.cancel();
        }
    }
}
