/*
 * Checks the floating ball after login in three cases. A drag docks it at a screen edge, it later
 * switches to its left-edge drawable, and a tap opens the home menu, which hides the ball until
 * the menu closes. The init answer's showBuoy can hide the ball. With useMixSdk, a tap opens the
 * configured web page instead of the menu. Changes to the stub's init answer are undone in finally
 * blocks so later tests get the default.
 */
package com.eltator.center;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.FloatingBallWindow;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.stub.server.StartupApi;
import com.eltator.ui.HomeMenuDialog;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After login the ball is shown; dragged, it docks at an edge; after 3 s it shrinks; a tap
 * opens the home menu, which hides the ball until it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {

    /**
     * A single-pointer event at the given coordinates, with down time and event time both now.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * Resolves a drawable id by name the same way the ball's resources are looked up, so the
     * comparison below uses the same id.
     */
    private static int drawable(View view, String name) {
        return TwUtils.addRInfo(view.getContext(), "drawable", name);
    }

    @Test
    public void theBallDocksShrinksAndATapOpensTheMenu() {
        CenterSteps.account("ball01", "ball123456");
        GameActivity game = CenterSteps.loggedInGame("ball01", "ball123456");
        FloatingBallWindow ball = FloatingBallWindow.getInstance();
        View button = ball.floatButton;
        assertEquals(View.VISIBLE, button.getVisibility());

        // Down at x 20, a move to x 400, then up: a drag, which onTouch must consume and end with
        // the ball at x 0 or at the real screen width.
        ball.onTouch(button, touch(MotionEvent.ACTION_DOWN, 20, 600));
        ball.onTouch(button, touch(MotionEvent.ACTION_MOVE, 400, 700));
        assertTrue(ball.onTouch(button, touch(MotionEvent.ACTION_UP, 400, 700)));
        int width = (int) TwUtils.getRealScreenWidth(game);
        assertTrue("docked at an edge", ball.screenX == 0 || ball.screenX == width);

        // The drawable change happens after a delay, so it is polled for up to 5000 ms.
        assertTrue(Host.runUntil(() -> shadowOf(button.getBackground()).getCreatedFromResId()
                == drawable(button, ball.getLeftButtonDrawableName()), 5000));

        HomeMenuDialog menu = CenterSteps.openHomeMenu(game);
        assertNotNull(menu);
        // The ball is hidden while the menu is open and shown again after close.
        assertEquals(View.INVISIBLE, button.getVisibility());
        menu.closeButton.performClick();
        assertTrue(Host.runUntil(() -> button.getVisibility() == View.VISIBLE, CenterSteps.WAIT));
    }

    @Test
    public void theInitAnswerCanHideTheBall() {
        CenterSteps.account("ball02", "ball123456");
        try {
            // A 0 for showBuoy leaves the ball invisible right after login.
            StartupApi.uiConfig("showBuoy", 0);
            CenterSteps.loggedInGame("ball02", "ball123456");
            assertEquals(View.INVISIBLE, FloatingBallWindow.getInstance().floatButton.getVisibility());
        } finally {
            StartupApi.resetUiConfig();
        }
    }

    @Test
    public void withUseMixSdkATapOpensTheGamesWebPage() {
        CenterSteps.account("ball03", "ball123456");
        String mixUrl = "https://sdkapi.gamehost.example/v2022/center/page?name=mix";
        try {
            StartupApi.uiConfig("useMixSdk", 1);
            StartupApi.uiConfig("mixSdkUrl", mixUrl);
            GameActivity game = CenterSteps.loggedInGame("ball03", "ball123456");
            FloatingBallWindow.getInstance().floatButton.performClick();
            // The tap starts TwCommonWebActivity with the configured address in the url extra.
            Intent web = shadowOf(game).getNextStartedActivity();
            assertEquals(TwCommonWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(mixUrl, web.getStringExtra("url"));
            // runUntil returning false after 500 ms means the menu never appeared.
            assertFalse(Host.runUntil(() -> CenterSteps.menu(game) != null, 500));
        } finally {
            StartupApi.resetUiConfig();
        }
    }
}
