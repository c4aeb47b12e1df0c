/*
 * Switches the login platform that start-up reads to 2, so the game's login opens
 * XGameLoginDialog. From there it resets a password through the forget-password dialog and then
 * logs in with the new password. The dialog moves from account check to phone verify to reset.
 * Each click waits until the test sees the dialog's step field change, because the dialog's
 * requests finish asynchronously. The platform is set back to 1 after the test, so later tests
 * start on the ordinary login.
 */
package com.eltator.phone;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.stub.server.StartupApi;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.AccountLoginView;
import com.eltator.ui.ForgetPasswordDialog;
import com.eltator.ui.XGameLoginDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.eltator.phone.PhoneSteps.WAIT;
import static com.eltator.phone.PhoneSteps.account;
import static com.eltator.phone.PhoneSteps.accountPage;
import static com.eltator.phone.PhoneSteps.fragment;
import static com.eltator.phone.PhoneSteps.login;
import static com.eltator.phone.PhoneSteps.result;
import static com.eltator.phone.PhoneSteps.sms;
import static com.eltator.phone.PhoneSteps.startedGame;
import static com.eltator.phone.PhoneSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * When the login switch names the alternative platform (2), the game's login opens
 * XGameLoginDialog, whose "forgot password" is the stand-alone forget-password dialog: account,
 * SMS code, new password; the new password then logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class XGameForgetPasswordTest {

    @After
    public void closeGame() {
        // Restored before the game is closed, so the next test's start-up reads platform 1.
        StartupApi.loginPlatform(1);
        PhoneSteps.closeGame();
    }

    @Test
    public void theXGameDialogResetsAPasswordBySms() {
        account("xgame06", "oldpass06", "13400006666");
        StartupApi.loginPlatform(2);
        GameActivity game = startedGame();
        // Login is called only once the SDK reports the alternative platform, so the dialog it
        // opens is XGameLoginDialog.
        assertTrue(Host.runUntil(() -> TwConnectSDK.getInstance().isUseXGameSDK(), WAIT));
        assertTrue(login(game) instanceof XGameLoginDialog);
        AccountLoginView page = accountPage(game);
        // The account is typed before "forgot password" is clicked, because the reset dialog takes
        // its account field from this page.
        page.accountInput.setText("xgame06");
        page.resetPasswordText.performClick();

        assertTrue(Host.runUntil(() -> fragment(game, "XGameForgetPasswordDialog") != null
                && fragment(game, "XGameForgetPasswordDialog").getView() != null, WAIT));
        ForgetPasswordDialog forget = (ForgetPasswordDialog) fragment(game, "XGameForgetPasswordDialog");
        assertEquals("xgame06", forget.accountInput.getText().toString());
        forget.verifyAccountButton.performClick();
        assertTrue(Host.runUntil(() -> forget.step == ForgetPasswordDialog.STEP_PHONE_VERIFY, WAIT));
        // The phone field is filled from the phone bound to the account when it was created above.
        assertEquals("13400006666", forget.phoneInput.getText().toString());
        forget.sendCodeView.performClick();
        // The code is read only after the send click, because it is the code sent to that phone.
        forget.verifyCodeInput.setText(sms("13400006666"));
        // Verification needs the session id that the send-code answer sets, so the verify click
        // waits for it.
        assertTrue(Host.runUntil(() -> forget.phoneSessionId != null && !forget.phoneSessionId.isEmpty(), WAIT));
        forget.phoneVerifyButton.performClick();
        assertTrue(Host.runUntil(() -> forget.step == ForgetPasswordDialog.STEP_RESET_PASSWORD, WAIT));
        forget.password1Input.setText("newpass06");
        forget.password2Input.setText("newpass06");
        forget.resetPasswordButton.performClick();
        toast("密码重置成功");
        assertEquals("newpass06", StubStore.account("xgame06").pwd);
        // The dialog closes itself after a successful reset, which brings back the account page
        // kept in page.
        assertTrue(Host.runUntil(() -> fragment(game, "XGameForgetPasswordDialog") == null, WAIT));

        // The same page object is reused; only the agreement and the new password are still needed
        // before logging in.
        page.agreementLayout.performClick();
        page.passwordInput.setText("newpass06");
        page.loginButton.performClick();
        assertTrue(result("onLoginSuccess 1 ").contains("\"openid\":\"xgame06\""));
    }
}
