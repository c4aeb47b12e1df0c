/*
 * Helpers that run the example game under Robolectric. startGame starts StubServer, waits for
 * OkHttp calls still in flight, clears the recorded requests and GameActivity.results, and then
 * builds GameActivity through its full setup. runUntil drives the main looper in a polling loop,
 * so callbacks posted to the main thread run while a caller waits. topDialog and screenshot let a
 * caller find and capture what the SDK shows.
 */
package com.eltator.example;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.eltator.gamesdk.okhttp3.OkHttpManger;
import com.eltator.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the game's host: it starts the stand-in game server and the example game, lets
 * the main thread run while the SDK's requests come back, and takes screenshots.
 */
public final class Host {

    private Host() {
    }

    /**
     * Starts the server and the example game, which starts the SDK.
     */
    public static GameActivity startGame() {
        StubServer.start();
        // requests of an earlier run that are still on their way land before the list is cleared
        runUntil(() -> OkHttpManger.okHttpClient == null || OkHttpManger.okHttpClient.dispatcher().runningCallsCount() == 0, 5000);
        StubServer.requests().clear();
        GameActivity.results.clear();
        // setup() takes the Activity through create, start and resume, so SDKPlugin init and the
        // onResume forward both run before this returns.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Runs the main thread until the condition holds; false when the time is up.
     */
    public static boolean runUntil(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs every task queued on the main looper, so replies that network threads post
            // there are handled before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A condition that throws counts as not met, and a null result counts as false.
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception e) {
                // not there yet
            }
            // The deadline is checked after one idle and one check, so millis of 0 still gets a
            // single try.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Polls every 20 ms; an interrupt ends the wait with false.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * The dialog shown last, or null.
     */
    public static Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that is no longer showing gives null, not an earlier dialog that is
        // still open.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Draws the view into a PNG file.
     */
    public static File screenshot(View view, File file) throws Exception {
        // Clamped to 1 because createBitmap rejects a zero width or height, which a view that has
        // not been laid out would give.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The mkdirs result is ignored; a directory that could not be made surfaces as
        // FileOutputStream throwing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
