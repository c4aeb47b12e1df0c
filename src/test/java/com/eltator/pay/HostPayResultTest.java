/*
 * Checks the path where another app's result is delivered through the game's onActivityResult
 * while the cashier waits after a WeChat tap. In that case the cashier must close, the stored
 * order must be deleted and the game must get the success result.
 */
package com.eltator.pay;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A payment result that comes back through the game's onActivityResult reaches the
 * cashier and the game.
 */
@RunWith(RobolectricTestRunner.class)
public class HostPayResultTest {

    @Test
    public void aSuccessFromAnotherAppClosesTheCashierAndTellsTheGame() {
        GameActivity game = PaySteps.loggedInGame();
        Fragment cashier = PaySteps.payAndOpenCashier(game, PaySteps.params("cp4001", 6));
        PaySteps.view(cashier, "eltator_ll_wxpay").performClick();
        Intent payApp = new Intent("com.example.channel.PAY");
        // A shadow result is delivered only for a started request, so the intent is started first.
        // It is then answered with a pay_result extra of success.
        game.startActivityForResult(payApp, 7);

        shadowOf(game).receiveResult(payApp, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));

        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onResult 10 pay success"), 5000));
        assertTrue(GameActivity.results.contains("deleteDatabaseOrder cp4001"));
        assertTrue(Host.runUntil(() -> PaySteps.fragment(game, "twPayDialog") == null, 5000));
    }
}
