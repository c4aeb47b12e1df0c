/*
 * Drives the change-password page of the user centre through the UI of a logged-in example game
 * and checks the account record that StubServer keeps. openPage logs in, opens the home menu's
 * account page and clicks through to the page, and typeNew fills both new-password fields and
 * submits. The bound-phone case first verifies an SMS code to reveal the new-password form, while
 * the other case types the old password. Both end when the game's results list records onLogout
 * and the stored password has changed. The last test adds the ui package's fragment directly and
 * checks its get-code button across a hide and a show.
 */
package com.eltator.center;

import android.os.Looper;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountFragment;
import com.eltator.gamesdk.internal.usercenter.eltator.ModifyPasswordFragment;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.HomeMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Change the password, by SMS code when a phone is bound, else with the old one;
 * mismatched new passwords are refused on the device; success logs the player out.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {

    /**
     * Each step needs the one before: the account page comes from the open home menu, and the page
     * is looked up in that menu after the click on the update-password row, so it returns the page
     * that click opened.
     */
    private static ModifyPasswordFragment openPage(String uname, String pwd) {
        GameActivity game = CenterSteps.loggedInGame(uname, pwd);
        HomeMenuDialog menu = CenterSteps.openHomeMenu(game);
        AccountFragment account = CenterSteps.accountPage(menu);
        CenterSteps.view(account, "eltator_rl_update_password").performClick();
        return CenterSteps.page(menu, ModifyPasswordFragment.class);
    }

    /**
     * Fills the two new-password fields in order and then clicks the modify button, so the submit
     * sees both values; passing different strings exercises the on-device mismatch check.
     */
    private static void typeNew(ModifyPasswordFragment page, String first, String second) {
        CenterSteps.type(page.getView(), "eltator_et_new_password", first);
        CenterSteps.type(page.getView(), "eltator_et_new_password2", second);
        CenterSteps.view(page, "eltator_btn_modify").performClick();
    }

    @Test
    public void withABoundPhoneTheSmsCodeReplacesTheOldPassword() {
        StubStore.Account player = CenterSteps.account("pwd001", "pwd1234567");
        // Giving the account a phone makes the page take the SMS-code route instead of asking for
        // the old password.
        player.phone = "13700000003";
        ModifyPasswordFragment page = openPage("pwd001", "pwd1234567");

        // requestCode clicks the get-code button and returns the code issued for the bound phone,
        // which is typed back and confirmed with the ok button.
        String code = CenterSteps.requestCode(CenterSteps.view(page, "eltator_tv_get_code"), player.phone);
        CenterSteps.type(page.getView(), "eltator_et_verify_code", code);
        CenterSteps.view(page, "eltator_btn_ok").performClick();
        // The test waits for the new-password form to show, which marks that the code step was
        // accepted, before it types the new password.
        assertTrue(Host.runUntil(() -> CenterSteps.view(page, "eltator_rl_modify_password").isShown(), CenterSteps.WAIT));

        typeNew(page, "newpwd888", "newpwd888");
        // Success is checked twice: the game is told onLogout, and the account record in the store
        // now holds the new password.
        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onLogout"), CenterSteps.WAIT));
        assertEquals("newpwd888", player.pwd);
    }

    @Test
    public void mismatchedNewPasswordsAreRefusedThenTheOldPasswordChangesIt() {
        StubStore.Account player = CenterSteps.account("pwd002", "pwd1234567");
        ModifyPasswordFragment page = openPage("pwd002", "pwd1234567");
        // Requests from login and page opening are cleared, so the later check sees only what the
        // mismatched submit sent.
        StubServer.requests().clear();

        CenterSteps.type(page.getView(), "eltator_et_old_password", "pwd1234567");
        typeNew(page, "newpwd888", "newpwd889");
        // The refusal is a toast raised on the device, and no do:password request reaches the
        // server.
        assertEquals("两次新密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.requests("do:password").isEmpty());

        // The same page is reused after the refusal: the old password is still in its field, so
        // matching new passwords now go through.
        typeNew(page, "newpwd888", "newpwd888");
        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onLogout"), CenterSteps.WAIT));
        assertEquals("newpwd888", player.pwd);
    }

    /** A code countdown that ends while the page is hidden leaves the get-code button ready again. */
    @Test
    public void aCountdownEndingWhileThePageIsHiddenLetsANewCodeBeAskedFor() {
        StubStore.Account player = CenterSteps.account("pwd003", "pwd1234567");
        player.phone = "13700000004";
        GameActivity game = CenterSteps.loggedInGame("pwd003", "pwd1234567");
        // This is the ui package's ModifyPasswordFragment, whose getCodeText button can be reached
        // directly, added to the activity's content view instead of being opened from the menu.
        com.eltator.ui.ModifyPasswordFragment page = new com.eltator.ui.ModifyPasswordFragment();
        game.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        CenterSteps.requestCode(page.getCodeText, player.phone);
        // While the countdown runs, the get-code button is not clickable.
        assertTrue(Host.runUntil(() -> !page.getCodeText.isClickable(), CenterSteps.WAIT));

        // The page is hidden, the main looper is advanced by 61 seconds, and the page is shown
        // again, so the countdown runs out while nothing is on screen.
        game.getFragmentManager().beginTransaction().hide(page).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        game.getFragmentManager().beginTransaction().show(page).commitNow();
        // After show, the button is clickable again and reads its initial get-code label.
        assertTrue(page.getCodeText.isClickable());
        assertEquals("获取验证码", page.getCodeText.getText().toString());
    }
}
