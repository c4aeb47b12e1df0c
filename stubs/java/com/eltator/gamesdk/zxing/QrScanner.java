// Stand-in for the camera QR-code scanner behind ZxingManager (a zxing capture screen on the
// device's camera, which the JVM has not got). The code in front of the "camera" is handed to it
// with show(code); scan() delivers it as the scanner would, or reports a cancelled scan when
// nothing was shown.
package com.eltator.gamesdk.zxing;

import android.app.Activity;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class QrScanner {
    private static final Queue<String> SHOWN = new ConcurrentLinkedQueue<String>();

    private QrScanner() {
    }

    /** Puts a QR code in front of the camera. */
    public static void show(String code) {
        SHOWN.add(code);
    }

    /** Scans the code in front of the camera. */
    public static void scan(Activity activity, ResultCallback callback) {
        String code = SHOWN.poll();
        if (code == null) {
            callback.onCancelled();
        } else {
            callback.onScanned(code);
        }
    }

    public interface ResultCallback {
        void onScanned(String code);

        void onCancelled();
    }
}
