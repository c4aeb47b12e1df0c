/*
 * Turns accelerometer readings into a hide/show toggle for one shared listener. A caller first
 * passes a Context to isSupportSensor, which stores the SensorManager; registerSensor needs that
 * manager and does nothing without it. onSensorChanged toggles isHide only on the step from not
 * face down to face down, so holding the device face down fires once, and the callback receives
 * the new state. setHideValue seeds the state that the next flip toggles from.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hides the floating ball by flipping the device: each turn from face up to face down toggles the
 * hidden state and reports it to the registered callback. The accelerometer is the flip sensor.
 */
public class TurnHideSensorUtils implements SensorEventListener {
    /**
     * Gravity on the z axis below this value (m/s^2) means the screen faces down.
     */
    private static final float FACE_DOWN_Z = -7f;

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls share
     * one object.
     */
    private static TurnHideSensorUtils instance;

    private SensorManager sensorManager;
    private SensorCallback callback;
    private boolean isHide;
    /**
     * Whether the previous reading was face down. registerSensor resets it, so the first face-down
     * reading after registering counts as a flip.
     */
    private boolean faceDown;

    public interface SensorCallback {
        void onReverseUp(boolean isHide);
    }

    public static synchronized TurnHideSensorUtils getInstance() {
        if (instance == null) {
            instance = new TurnHideSensorUtils();
        }
        return instance;
    }

    /**
     * True when the device has an accelerometer. The context's sensor service is kept for
     * registerSensor.
     */
    public boolean isSupportSensor(Context context) {
        // With no context, the manager stored by an earlier call is reused; if none was ever
        // stored, the answer is false.
        if (context == null) {
            return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        }
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    /**
     * Listens to the accelerometer; a callback registered earlier is replaced.
     */
    public void registerSensor(SensorCallback sensorCallback) {
        if (sensorManager == null) {
            return;
        }
        // Unregistering first keeps this listener registered at most once. It also clears
        // callback, which is why the new callback is assigned after it.
        unRegisterSensor();
        callback = sensorCallback;
        faceDown = false;
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unRegisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        callback = null;
    }

    /**
     * Sets the current hidden state; the next flip toggles from it.
     */
    public void setHideValue(boolean hide) {
        isHide = hide;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[2] is the z axis. For example, -9.8 while lying screen down is below -7, while
        // 9.8 lying screen up is not.
        boolean down = event.values[2] < FACE_DOWN_Z;
        if (down && !faceDown) {
            isHide = !isHide;
            if (callback != null) {
                callback.onReverseUp(isHide);
            }
        }
        // Updated on every reading, so turning back face up re-arms the next toggle.
        faceDown = down;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
