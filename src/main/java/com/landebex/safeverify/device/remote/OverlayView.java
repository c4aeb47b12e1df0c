package com.landebex.safeverify.device.remote;

import app.click.hook.ClickListenerHook;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class OverlayView {

    public static final String TAG = "OverlayView";

    /**
     * Lays a transparent view over touchClick, or over the whole window when touchClick is null.
     * It reports a classification through callBack once necessaryTouches down events are seen.
     * onTouch returns false, so touches still reach the views beneath it.
     */
    public static void listenForTouches(Activity activity, View touchClick, int necessaryTouches, CallBack callBack) {
        TouchState touchState = new TouchState();
        View overlay = new View(activity);
        overlay.setBackgroundColor(Color.TRANSPARENT);
        ArrayList < MotionEvent > touches = new ArrayList < > ();
        ArrayList < View.OnClickListener > listeners = new ArrayList < > ();
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any event marks the state finished, even before enough touches are counted.
                touchState.setFinished(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A copy is kept because the framework reuses the passed event.
                        // ACTION_DOWN falls through to the count check, ACTION_UP only runs the
                        // check, and other actions leave early.
                        touches.add(MotionEvent.obtain(event));
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        return false;
                }
                if (touches.size() >= necessaryTouches) {
                    ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                    rootView.removeView(overlay);
                    int isReal = classifyTouch(activity, touches);
                    touchState.setResult(isReal);
                    // When the click hook is active, the click path reports instead, so the
                    // callback is skipped here.
                    if (!touchState.isStarted()) {
                        if (callBack != null) {
                            callBack.onComplete(isReal);
                        }
                    }
                }
                return false;
            }
        });
        if (touchClick != null) {
            /* hook the view's click listener so that the click result is reported as well */
            if (ClickListenerHook.installClickCallback(activity, touchClick, new ClickListenerHook.ClickCallback() {
                @Override
                public void onBeforeClick(View v) {

                }

                @Override
                public void onAfterClick(View v) {
                    // If no touch has reached the overlay, the click alone reports 1. Otherwise it
                    // reports the stored result, which stays -1 until necessaryTouches downs are
                    // counted.
                    touchState.setPendingResult(1);
                    if (!touchState.isFinished()) {
                        if (callBack != null) {
                            callBack.onComplete(1);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onComplete(touchState.getResult());
                        }
                    }
                }
            })) {
                // Only a clickable view with a wrapped listener hands reporting to the click path.
                if (touchClick.isClickable()) {
                    touchState.setStarted(true);
                }

            }
            /* ensure that the view gets rendered before we check its size and position */
            touchClick.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so touchClick has been laid out and its size is not zero. Its layout
                    // params must be MarginLayoutParams, or the cast throws.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(touchClick.getWidth(), touchClick.getHeight());
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) touchClick.getLayoutParams();
                    params.setMargins(margin.leftMargin, margin.topMargin, margin.rightMargin, margin.bottomMargin);
                    params.height = touchClick.getHeight();
                    params.width = touchClick.getWidth();
                    overlay.setLayoutParams(params);
                    final int[] location = new int[2];
                    // Window coordinates place the overlay over touchClick inside the decor view.
                    touchClick.getLocationInWindow(location);
                    float x = (float) location[0];
                    float y = (float) location[1];
                    overlay.setX(x);
                    overlay.setY(y);
                    overlay.setPadding(touchClick.getPaddingLeft(), touchClick.getPaddingTop(), touchClick.getPaddingRight(), touchClick.getPaddingBottom());
                    ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                    rootView.addView(overlay);
                }
            });
        } else {
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            rootView.addView(overlay);
        }
    }

    /**
     * Returns 1 for no touches, or when the pressure is exactly 0, 0.5 or 1; that pressure is the
     * first one for a single touch and the average of the rest otherwise. With two or more touches
     * it returns 2 when the average equals the first pressure, else 0. Example: pressures 0.3,
     * 0.5, 0.7 average 0.6, not 0.3, so 0.
     */
    public static int classifyTouch(Activity activity, ArrayList < MotionEvent > touches) {
        if (touches.isEmpty()) return 1;
        float pressure0 = touches.get(0).getPressure();
        if (touches.size() == 1) {
            if (pressure0 == 0.5 || pressure0 == 0 || pressure0 == 1) {
                return 1;
            }
        } else {
            float pressureAvg = averagePressure(touches);
            if (pressureAvg == 0.5 || pressureAvg == 0 || pressureAvg == 1) {
                return 1;
            }
            Log.i("OverlayView", String.valueOf(pressureAvg) + "," + String.valueOf(pressure0));
            Toast.makeText(activity, String.valueOf(pressureAvg) + "," + String.valueOf(pressure0), Toast.LENGTH_SHORT).show();
            return pressureAvg == pressure0 ? 2 : 0;
        }
        return 0;

    }

    /**
     * Averages every touch except the first, so it needs at least two; with one it returns NaN
     * (0/0). Example: 0.3, 0.5, 0.7 gives (0.5 + 0.7) / 2 = 0.6.
     */
    public static float averagePressure(ArrayList < MotionEvent > touches) {
        float pressureSum = 0;
        for (int i = 1; i < touches.size(); ++i) {
            pressureSum += touches.get(i).getPressure();
        }
        return pressureSum / (touches.size() - 1);
    }


    /**
     * Shared by the touch and click paths. result and pendingResult stay -1 until set.
     */
    public static class TouchState {
        public int result = -1;
        public int pendingResult = -1;

        public int getPendingResult() {
            return pendingResult;
        }

        public void setPendingResult(int pendingResult) {
            this.pendingResult = pendingResult;
        }

        public boolean started = false;

        public void setStarted(boolean started) {
            this.started = started;
        }

        public int getResult() {
            return result;
        }

        public boolean isStarted() {
            return started;
        }

        public boolean finished = false;

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public boolean isFinished() {
            return finished;
        }


    }

    public interface CallBack {
        void onComplete(int value);
    }



}
