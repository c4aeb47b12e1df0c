/*
 * Makes the server flag every password login of the account, and flaggedLogin drives the login up
 * to the check dialog. That dialog is tagged LoginErrorHandleDialog and is a LoginView. With a
 * bound phone, both the SMS and the ID card buttons show. The SMS path sends a code to the masked
 * number, rejects a code that cannot match with error 30060034 while the dialog stays open, and
 * logs in with the right code. With an empty phone only the ID card path remains, and the card's
 * last six characters complete the login.
 */
package com.eltator.phone;

import android.view.View;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.stub.server.PhoneApi;
import com.eltator.stub.server.StubServer;
import com.eltator.ui.AccountLoginView;
import com.eltator.ui.LoginView;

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
import static com.eltator.phone.PhoneSteps.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A password login that the server flags (30050020) opens the check; a wrong SMS
 * code keeps it open, the right one (or the ID card's last six characters) completes the login.
 */
@RunWith(RobolectricTestRunner.class)
public class FlaggedLoginTest {

    @After
    public void closeGame() {
        PhoneSteps.closeGame();
    }

    @Test
    public void aFlaggedLoginIsProvenByAnSmsCode() {
        // Both accounts get an ID card. Only the phone differs between them, and the phone decides
        // whether phoneVerifyButton is shown.
        account("flag04", "pass0404", "13600004444").idCard = "11010119900101123X";
        PhoneApi.flagLogins("flag04");
        GameActivity game = startedGame();
        LoginView check = flaggedLogin(game, "flag04", "pass0404");
        assertEquals(View.VISIBLE, check.phoneVerifyButton.getVisibility());
        assertEquals(View.VISIBLE, check.idCardVerifyButton.getVisibility());

        check.phoneVerifyButton.performClick();
        String code = sms("13600004444");
        toast("验证码已发送至136****4444");
        // 111111 when the real code is 000000, otherwise 000000, so this code never matches.
        typeCode(check.codeEditView, code.equals("000000") ? "111111" : "000000");
        toast("错误码：[30060034, 验证码错误]");
        assertNotNull(fragment(game, "LoginErrorHandleDialog"));

        typeCode(check.codeEditView, code);
        // The right code completes the login inside the dialog, and the result's openid is the
        // account name.
        assertTrue(result("onLoginSuccess 1 ").contains("\"openid\":\"flag04\""));
        assertTrue(Host.runUntil(() -> fragment(game, "LoginErrorHandleDialog") == null, WAIT));
    }

    @Test
    public void theIdCardsLastSixAlsoProveIt() {
        // An empty phone means no bound phone, so only the ID card button stays visible.
        account("flag14", "pass1414", "").idCard = "11010119900101123X";
        PhoneApi.flagLogins("flag14");
        GameActivity game = startedGame();
        LoginView check = flaggedLogin(game, "flag14", "pass1414");
        assertEquals(View.GONE, check.phoneVerifyButton.getVisibility());

        check.idCardVerifyButton.performClick();
        // The last six characters of 11010119900101123X are 01123X. The test types a lower-case x,
        // and the login still succeeds.
        typeCode(check.codeEditView, "01123x");
        assertTrue(result("onLoginSuccess 1 ").contains("\"openid\":\"flag14\""));
        // startedGame cleared the start-up requests, so do:login request 0 is the flagged password
        // login and request 1 is the retry. The retry carries the six characters exactly as typed.
        assertEquals("01123x", StubServer.requests("do:login").get(1).param("last_id_card"));
    }

    /** The game's login, the account page, the password: the server's check opens. */
    private static LoginView flaggedLogin(GameActivity game, String uname, String pwd) {
        login(game);
        AccountLoginView page = accountPage(game);
        page.agreementLayout.performClick();
        page.accountInput.setText(uname);
        page.passwordInput.setText(pwd);
        page.loginButton.performClick();
        // The test waits for the dialog's view as well, so the LoginView's buttons and code field
        // exist before the caller touches them.
        assertTrue(Host.runUntil(() -> fragment(game, "LoginErrorHandleDialog") != null
                && fragment(game, "LoginErrorHandleDialog").getView() != null, WAIT));
        return (LoginView) fragment(game, "LoginErrorHandleDialog");
    }
}
