/*
 * Turns on verifySwitch in the init response, enters a phone number and solves the tap captcha
 * that opens. The wrong order keeps the dialog, clears the taps and shows the view's current
 * verifyText, and it sends no login_verify_code request. The right order closes the dialog and
 * moves on to the code page. tap gives the view a fixed 600 x 600 layout and draws it so its
 * regions have bounds, then sends one down event per region and advances the main looper past the
 * verdict delay. The @After method resets the UI config, so later tests get the default init
 * response.
 */
package com.eltator.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.defineview.TapVerificationView;
import com.eltator.stub.server.StartupApi;
import com.eltator.stub.server.StubServer;
import com.eltator.ui.PhoneCodeLoginView;
import com.eltator.ui.PhoneLoginView3;
import com.eltator.ui.TapVerificationDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.eltator.phone.PhoneSteps.WAIT;
import static com.eltator.phone.PhoneSteps.fragment;
import static com.eltator.phone.PhoneSteps.login;
import static com.eltator.phone.PhoneSteps.pageOf;
import static com.eltator.phone.PhoneSteps.startedGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * When the init response asks for it (verifySwitch 1), the tap-the-characters
 * captcha comes before the login goes on: a wrong tap order gives a new code, the right one lets
 * the phone login continue.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {

    @After
    public void closeGame() {
        StartupApi.resetUiConfig();
        PhoneSteps.closeGame();
    }

    @Test
    public void theRightTapOrderLetsTheLoginGoOn() {
        // This is set before startedGame, because the start-up there fetches the init response
        // that carries the switch.
        StartupApi.uiConfig("verifySwitch", 1);
        GameActivity game = startedGame();
        login(game);
        PhoneLoginView3 phonePage = pageOf(game, PhoneLoginView3.class);
        phonePage.phoneEdit.setText("13812340003");
        phonePage.agreeCheckBox.setChecked(true);
        phonePage.nextButton.performClick();
        // The test waits for the dialog's view as well as the fragment, so the dialog has been
        // created before verifyView and verifyTextView are read.
        assertTrue(Host.runUntil(() -> fragment(game, "VerificationDialog") != null
                && fragment(game, "VerificationDialog").getView() != null, WAIT));
        TapVerificationDialog captcha = (TapVerificationDialog) fragment(game, "VerificationDialog");
        TapVerificationView taps = captcha.verifyView;

        // Region i holds character length-1-i: tapping regions 0..3 is the reverse order.
        tap(taps, 0, 1, 2, 3);
        assertNotNull(fragment(game, "VerificationDialog"));
        // After a wrong order the tap list is cleared, and the text view shows the view's
        // verifyText.
        assertTrue(taps.tapIndexes.isEmpty());
        assertEquals(taps.verifyText, captcha.verifyTextView.getText().toString());
        assertTrue(StubServer.requests("do:login_verify_code").isEmpty());

        // The reverse of regions 0..3 is the characters' order, so the captcha passes. pageOf then
        // finds the code page.
        tap(taps, 3, 2, 1, 0);
        pageOf(game, PhoneCodeLoginView.class);
        assertTrue(Host.runUntil(() -> fragment(game, "VerificationDialog") == null, WAIT));
    }

    /** Draws the view (its character regions are laid out when drawn), then taps the regions in order. */
    private static void tap(TapVerificationView view, int... regions) {
        // Exact specs and a matching layout give the view a fixed 600 x 600 size before drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 600);
        view.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        for (int i : regions) {
            Rect r = view.regions.get(i).getBounds();
            long now = SystemClock.uptimeMillis();
            // Each tap is a single ACTION_DOWN at the exact center of the region's bounds. The
            // view is drawn again after every tap.
            view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
            view.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        }
        // Every tap must be counted before the clock moves on, because the reset that follows
        // empties tapIndexes.
        assertEquals(regions.length, view.tapIndexes.size());
        // The verdict is shown for a second before the view resets and reports it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
