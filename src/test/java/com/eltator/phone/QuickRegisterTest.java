/*
 * Builds the quick register page directly on a started game and checks its register button twice.
 * With the agreement box unchecked, the click only shows a toast and creates no account. With the
 * box checked, the click registers the generated name and password, reports a login to the game
 * and shows the register-success dialog. The page fills the account field after it is built, so
 * the test waits for it before reading the name.
 */
package com.eltator.phone;

import android.widget.CheckBox;
import android.widget.EditText;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.eltator1.QuickRegisterView;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.RegisterSuccessDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.eltator.phone.PhoneSteps.WAIT;
import static com.eltator.phone.PhoneSteps.fragment;
import static com.eltator.phone.PhoneSteps.result;
import static com.eltator.phone.PhoneSteps.startedGame;
import static com.eltator.phone.PhoneSteps.toast;
import static com.eltator.phone.PhoneSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The legacy quick register page gets a generated account (fastreg), registers it
 * (reg) and logs it in again through TwControlCenter.loginAgain. Nothing in the tree opens the page
 * (its host, the legacy account page's LoginSwitchListener, is not in the tree), so the test builds
 * it on the started game.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickRegisterTest {

    @After
    public void closeGame() {
        PhoneSteps.closeGame();
    }

    @Test
    public void aGeneratedAccountIsRegisteredAndLoggedIn() {
        GameActivity game = startedGame();
        // The page is built with an empty callback; the test relies only on the page's own views
        // and requests.
        QuickRegisterView page = new QuickRegisterView(game, () -> { });
        EditText account = (EditText) view(page, "eltator_account_login_account");
        EditText password = (EditText) view(page, "eltator_account_login_password");
        // The generated name arrives after construction, so the field is empty until the fastreg
        // answer fills it.
        assertTrue(Host.runUntil(() -> account.getText().length() > 0, WAIT));
        String uname = account.getText().toString();

        view(page, "eltator_account_login_reg").performClick();
        toast("请先阅读并同意用户及隐私协议");
        // A null account shows that the refused click sent no register request.
        assertEquals(null, StubStore.account(uname));

        ((CheckBox) view(page, "eltator_cb_accept_agreement")).setChecked(true);
        view(page, "eltator_account_login_reg").performClick();
        // The success line's openid must be the generated name read before the click.
        assertTrue(result("onLoginSuccess 1 ").contains("\"openid\":\"" + uname + "\""));
        // The password in the field is the one the stub stored for the new account.
        assertEquals(password.getText().toString(), StubStore.account(uname).pwd);
        assertTrue(Host.runUntil(() -> fragment(game, RegisterSuccessDialog.DIALOG_TAG) != null, WAIT));
    }
}
