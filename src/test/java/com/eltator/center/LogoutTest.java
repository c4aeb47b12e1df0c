/*
 * Logs a player in, opens the account page from the home menu and taps the logout row, then checks
 * that the game's listener recorded onLogout.
 */
package com.eltator.center;

import com.eltator.example.GameActivity;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountFragment;
import com.eltator.ui.HomeMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Log out from the account page; the game's listener hears onLogout.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void theLogoutRowTellsTheGame() {
        CenterSteps.account("out001", "out1234567");
        GameActivity game = CenterSteps.loggedInGame("out001", "out1234567");
        HomeMenuDialog menu = CenterSteps.openHomeMenu(game);
        AccountFragment account = CenterSteps.accountPage(menu);
        CenterSteps.view(account, "eltator_rl_account_logout").performClick();
        // Checked with no wait, so the row must tell the game synchronously.
        assertTrue(GameActivity.results.contains("onLogout"));
    }
}
