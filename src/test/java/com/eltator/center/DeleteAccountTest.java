/*
 * Runs the account-deletion flow for a player whose real name and ID card are stored. The flow
 * moves from the notice page to the tips dialog on the activity, then to the real-name page. A
 * wrong name is refused with a toast and the account survives. The right name deletes the account,
 * and the success dialog's button sends onLogout to the game.
 */
package com.eltator.center;

import android.app.Fragment;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountFragment;
import com.eltator.gamesdk.internal.usercenter.eltator.DeleteAccountFragment;
import com.eltator.gamesdk.internal.usercenter.eltator.DeleteAccountRealNameFragment;
import com.eltator.gamesdk.proguard.DeleteAccountTipsDialog;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.HomeMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Delete the account (switched on by init-before): the notice, the agreement dialog, then
 * real name and ID card; a wrong name is refused; the right one deletes the account, and the
 * success dialog's button logs the player out.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    @Test
    public void theRealNameDeletesTheAccountAndThePlayerIsLoggedOut() {
        StubStore.Account player = CenterSteps.account("del001", "del1234567");
        // The stored name and ID card are what the delete form must match.
        player.realName = "李四";
        player.idCard = "110101199202021234";
        GameActivity game = CenterSteps.loggedInGame("del001", "del1234567");
        HomeMenuDialog menu = CenterSteps.openHomeMenu(game);
        AccountFragment account = CenterSteps.accountPage(menu);
        // The delete row must be visible before it is tapped; init-before is what switches it on.
        assertTrue(CenterSteps.view(account, "eltator_rl_account_delete").isShown());
        CenterSteps.view(account, "eltator_rl_account_delete").performClick();

        DeleteAccountFragment notice = CenterSteps.page(menu, DeleteAccountFragment.class);
        assertEquals("注销后账号的数据将被删除且不能恢复。", ((TextView) CenterSteps.view(notice, "eltator_tv_delete_notice")).getText().toString());
        CenterSteps.view(notice, "eltator_btn_delete_next").performClick();
        // The tips dialog is a separate fragment on the activity and needs its view before its
        // agree button can be tapped.
        assertTrue(Host.runUntil(() -> CenterSteps.fragment(game, "DeleteAccountTipsDialog") != null
                && CenterSteps.fragment(game, "DeleteAccountTipsDialog").getView() != null, CenterSteps.WAIT));
        DeleteAccountTipsDialog tips = (DeleteAccountTipsDialog) CenterSteps.fragment(game, "DeleteAccountTipsDialog");
        CenterSteps.view(tips, "eltator_delete_account_tv_agree").performClick();

        DeleteAccountRealNameFragment realName = CenterSteps.page(menu, DeleteAccountRealNameFragment.class);
        // The ID card is right and only the name is wrong, so the refusal can come only from the
        // name.
        CenterSteps.type(realName.getView(), "eltator_et_real_name", "王五");
        CenterSteps.type(realName.getView(), "eltator_et_id_card", player.idCard);
        CenterSteps.view(realName, "eltator_btn_delete_account").performClick();
        // The refusal arrives as a toast with the server's error code, and the account must still
        // be in the store.
        assertTrue(Host.runUntil(() -> "错误码：30080007  实名信息与账号不符".equals(ShadowToast.getTextOfLatestToast()), CenterSteps.WAIT));
        assertNotNull(StubStore.account("del001"));

        // Only the name is retyped; the ID card field keeps its earlier value.
        CenterSteps.type(realName.getView(), "eltator_et_real_name", "李四");
        CenterSteps.view(realName, "eltator_btn_delete_account").performClick();
        assertTrue(Host.runUntil(() -> CenterSteps.fragment(game, "deleteSuccess") != null
                && CenterSteps.fragment(game, "deleteSuccess").getView() != null, CenterSteps.WAIT));
        assertNull(StubStore.account("del001"));
        Fragment done = CenterSteps.fragment(game, "deleteSuccess");
        assertEquals("账号已注销。", ((TextView) CenterSteps.view(done, "eltator_tv_dialog_content")).getText().toString());
        // onLogout is checked with no wait, so this button must reach the game's listener
        // synchronously.
        CenterSteps.view(done, "eltator_tv_dialog_lift").performClick();
        assertTrue(GameActivity.results.contains("onLogout"));
    }
}
