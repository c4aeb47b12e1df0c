/*
 * Walks the two-step upgrade page for a player with a bound phone. Step one is the SMS code; step
 * two is a new name and password. The stub store is then inspected: the old name is gone, and the
 * new name holds the same uid with the new password.
 */
package com.eltator.center;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountFragment;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountUpgradeFragment;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.HomeMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Upgrade the account: SMS code to the bound phone, then a new name and password; the
 * server moves the account and the player is logged out to log in with the new name.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUpgradeTest {

    @Test
    public void theAccountMovesToTheNewNameAndThePlayerIsLoggedOut() {
        StubStore.Account player = CenterSteps.account("upg001", "upg1234567");
        // The code is sent to the bound phone, so the account needs one before the page is opened.
        player.phone = "13600000004";
        StubStore.Account taken = StubStore.account("upgraded01");
        // Frees the target name in case an earlier run left it behind, so the checks at the end
        // see only the moved account.
        if (taken != null) {
            StubStore.removeAccount("upgraded01");
        }
        GameActivity game = CenterSteps.loggedInGame("upg001", "upg1234567");
        HomeMenuDialog menu = CenterSteps.openHomeMenu(game);
        AccountFragment account = CenterSteps.accountPage(menu);
        CenterSteps.view(account, "eltator_rl_account_upgrade").performClick();
        AccountUpgradeFragment page = CenterSteps.page(menu, AccountUpgradeFragment.class);

        String code = CenterSteps.requestCode(CenterSteps.view(page, "eltator_tv_get_code"), player.phone);
        CenterSteps.type(page.getView(), "eltator_et_verify_code", code);
        CenterSteps.view(page, "eltator_btn_next").performClick();
        // Step two is shown only after the server accepts the code.
        assertTrue(Host.runUntil(() -> CenterSteps.view(page, "eltator_rl_step2").isShown(), CenterSteps.WAIT));

        CenterSteps.type(page.getView(), "eltator_et_new_account", "upgraded01");
        CenterSteps.type(page.getView(), "eltator_et_new_password", "upg7654321");
        CenterSteps.view(page, "eltator_btn_submit").performClick();
        // The store is checked only once the game has heard onLogout, which marks the upgrade as
        // finished.
        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onLogout"), CenterSteps.WAIT));
        assertNull(StubStore.account("upg001"));
        StubStore.Account moved = StubStore.account("upgraded01");
        assertNotNull(moved);
        // An equal uid shows the account was moved rather than a new one created.
        assertEquals(player.uid, moved.uid);
        assertEquals("upg7654321", moved.pwd);
    }
}
