/*
 * Types an account name on the account page and follows the forgot-password link. For an account
 * with a phone, the flow goes from ResetPasswordAccountView to BindPhonePage for the SMS code,
 * then to SmsCodePage for the new password. The test checks that the server stored the new
 * password and that it logs in from the account page the flow returns to. For an account with an
 * empty phone, the next step is ServiceTipView, whose button starts TwCommonWebActivity with a url
 * containing /kefu/.
 */
package com.eltator.phone;

import android.content.Intent;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.ui.AccountLoginView;
import com.eltator.ui.BindPhonePage;
import com.eltator.ui.ResetPasswordAccountView;
import com.eltator.ui.ServiceTipView;
import com.eltator.ui.SmsCodePage;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.stub.server.StubStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.eltator.phone.PhoneSteps.WAIT;
import static com.eltator.phone.PhoneSteps.account;
import static com.eltator.phone.PhoneSteps.accountPage;
import static com.eltator.phone.PhoneSteps.login;
import static com.eltator.phone.PhoneSteps.pageOf;
import static com.eltator.phone.PhoneSteps.result;
import static com.eltator.phone.PhoneSteps.sms;
import static com.eltator.phone.PhoneSteps.startedGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Forgot password" in the login dialog: the account, an SMS code to its bound
 * phone, a new password, and the new password logs in; an account with no phone gets the service
 * tip page.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    @After
    public void closeGame() {
        PhoneSteps.closeGame();
    }

    @Test
    public void anSmsCodeSetsANewPasswordThatLogsIn() {
        account("reset05", "oldpass05", "13500005555");
        GameActivity game = startedGame();
        login(game);
        AccountLoginView accountPage = accountPage(game);
        // Next is pressed on ResetPasswordAccountView without typing anything, so the name typed
        // here is the one the flow resets.
        accountPage.accountInput.setText("reset05");
        accountPage.resetPasswordText.performClick();

        pageOf(game, ResetPasswordAccountView.class).nextButton.performClick();
        BindPhonePage codePage = pageOf(game, BindPhonePage.class);
        codePage.sendButton.performClick();
        // sms waits until the server has sent the code, so the code is typed only once it exists.
        codePage.codeInput.setText(sms("13500005555"));
        // The send button turns disabled once sending has taken effect, and next is pressed only
        // after that.
        assertTrue(Host.runUntil(() -> !codePage.sendButton.isEnabled(), WAIT));
        codePage.nextButton.performClick();

        SmsCodePage passwordPage = pageOf(game, SmsCodePage.class);
        passwordPage.passwordInput.setText("newpass05");
        passwordPage.confirmInput.setText("newpass05");
        passwordPage.submitButton.performClick();
        // The stored password has changed before the retry, so the login below can only succeed
        // with the new password.
        assertTrue(Host.runUntil(() -> "newpass05".equals(StubStore.account("reset05").pwd), WAIT));

        AccountLoginView again = pageOf(game, AccountLoginView.class);
        // The agreement is accepted again on the returned account page before the new password is
        // tried.
        again.agreementLayout.performClick();
        again.accountInput.setText("reset05");
        again.passwordInput.setText("newpass05");
        again.loginButton.performClick();
        assertTrue(result("onLoginSuccess 1 ").contains("\"openid\":\"reset05\""));
    }

    @Test
    public void withoutAPhoneTheServiceTipOpensCustomerService() {
        account("reset15", "oldpass15", "");
        GameActivity game = startedGame();
        login(game);
        AccountLoginView accountPage = accountPage(game);
        accountPage.accountInput.setText("reset15");
        accountPage.resetPasswordText.performClick();
        pageOf(game, ResetPasswordAccountView.class).nextButton.performClick();

        pageOf(game, ServiceTipView.class).serviceButton.performClick();
        // getNextStartedActivity returns the intent the game asked to start; Robolectric records
        // the intent rather than launching the activity.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(TwCommonWebActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").contains("/kefu/"));
    }
}
