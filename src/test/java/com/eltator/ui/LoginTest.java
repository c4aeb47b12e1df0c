/*
 * Exercises the login dialog's pages and the auto-login path, each started from the game's
 * SDKPlugin login call. Accounts are seeded in StubStore, and each test checks the requests
 * StubServer logged, the lines GameActivity.results got and the toasts shown. Every test starts
 * its own game through LoginSteps.startedGame and closes it in closeGame, so the static session,
 * login controller, request log and results start empty. Saved accounts are written with
 * LoginInfoUtils before login is called, because what the login call does depends on them: the
 * dialog opens on the quick-login page instead of the phone page, and auto-login uses them when
 * the isautologin preference is on.
 */
package com.eltator.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.eltator1.ScreenSquareLayout;
import com.eltator.gamesdk.eltator1.ScreenSquareLayoutThree;
import com.eltator.gamesdk.eltator1.ScreenSquareLayoutTwo;
import com.eltator.gamesdk.internal.user.TwVerifyAgreementLoginDialog;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.eltator.ui.LoginSteps.WAIT;
import static com.eltator.ui.LoginSteps.account;
import static com.eltator.ui.LoginSteps.accountPage;
import static com.eltator.ui.LoginSteps.fragment;
import static com.eltator.ui.LoginSteps.login;
import static com.eltator.ui.LoginSteps.pageOf;
import static com.eltator.ui.LoginSteps.result;
import static com.eltator.ui.LoginSteps.startedGame;
import static com.eltator.ui.LoginSteps.toast;
import static com.eltator.ui.LoginSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Login and register, each case from the example game's own call into the SDK, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void closeGame() {
        // Closes the game after each test so its dialogs do not carry into the next one.
        LoginSteps.closeGame();
    }

    /** No saved account, so after the server's filter the dialog shows the phone page. */
    @Test
    public void theGamesLoginOpensTheDialogOnThePhonePage() {
        GameActivity game = startedGame();
        LoginDialog dialog = login(game);

        // Without saved accounts the dialog opens on the phone page, and the loading bar is hidden
        // once the page is up.
        pageOf(game, PhoneLoginView3.class);
        assertEquals(View.GONE, dialog.loadingBar.getVisibility());
        // The filter request sends the saved accounts; with none saved the parameter is the empty
        // JSON array.
        assertEquals("[]", StubServer.requests("do:account_filter").get(0).param("accounts"));
    }

    /** Empty fields and the agreement are checked first; the server judges the password. */
    @Test
    public void accountAndPasswordLogin() {
        account("player02", "right123");
        GameActivity game = startedGame();
        login(game);
        AccountLoginView page = accountPage(game);

        // The empty-field check runs on the client: a toast is shown and no do:login request is
        // sent.
        page.loginButton.performClick();
        toast("请确认账号或密码不为空~");
        assertTrue(StubServer.requests("do:login").isEmpty());

        page.accountInput.setText("player02");
        page.passwordInput.setText("wrong999");
        page.loginButton.performClick();
        // The agreement box is unchecked, so a filled form first opens the agreement dialog
        // instead of logging in.
        assertTrue(Host.runUntil(() -> fragment(game, "TwVerifyAgreementLoginDialog") != null, WAIT));
        TwVerifyAgreementLoginDialog agreement = (TwVerifyAgreementLoginDialog) fragment(game, "TwVerifyAgreementLoginDialog");
        // Agreeing continues the same login; the wrong password then gets the server's error
        // toast.
        view(agreement.getView(), "eltator_btn_agree").performClick();
        toast("错误码：30050002  账号或密码错误");
        // The box stays checked after the failed attempt, so the next click logs in without the
        // dialog.
        assertTrue(page.agreementCheck.isChecked());

        page.passwordInput.setText("right123");
        page.loginButton.performClick();
        assertTrue(result("onLoginSuccess 1 ").contains("\"openid\":\"player02\""));
    }

    /** The saved accounts in the drop-down: delete one, pick another, log in with it. */
    @Test
    public void quickLoginWithASavedAccount() throws Exception {
        GameActivity game = startedGame();
        // Set before the dialog is opened, so the SDK reads the changed meta-data.
        LoginSteps.ownChannel(game);
        for (String name : new String[]{"player03a", "player03b", "player03c"}) {
            account(name, name + "pw");
            // Saved in the order a, b, c; the quick-login page then preselects the last one saved,
            // player03c.
            LoginInfoUtils.addLoginInfoToSDCard(game, name, name + "pw", true);
        }
        login(game);
        FastLoginView page = pageOf(game, FastLoginView.class);
        assertEquals("player03c", page.selectedAccountView.getText().toString());

        page.loginLayout.performClick();
        LoginHistoryPopup popup = page.accountDropDown;
        // Rows run newest first, so index 2 is player03a, the oldest of the three.
        View rowA = popup.adapter.getView(2, null, popup.listView);
        assertEquals("player03a", ((TextView) view(rowA, "eltator_history_account")).getText().toString());
        view(rowA, "eltator_iv_del_account").performClick();
        // Deleting removes the entry from storage and from the list adapter: 3 rows become 2.
        assertEquals(2, LoginInfoUtils.getInnerLoginInfo(game).size());
        assertEquals(2, popup.adapter.getCount());

        // The rows left are player03c and player03b, so index 1 picks player03b.
        view(popup.adapter.getView(1, null, popup.listView), "eltator_history_account").performClick();
        assertEquals("player03b", page.selectedAccountView.getText().toString());
        // The agreement is accepted first, so the login click sends the request directly.
        page.acceptLayout.performClick();
        page.fastLoginButton.performClick();
        assertTrue(result("onLoginSuccess 1 ").contains("\"openid\":\"player03b\""));
    }

    /** As on the other login pages, quick login waits until the agreement is accepted. */
    @Test
    public void quickLoginAsksForTheAgreementFirst() {
        account("player13", "pass1313");
        GameActivity game = startedGame();
        // One saved account is enough for the dialog to open on the quick-login page.
        LoginInfoUtils.addLoginInfoToSDCard(game, "player13", "pass1313", true);
        login(game);
        FastLoginView page = pageOf(game, FastLoginView.class);

        page.fastLoginButton.performClick();
        assertTrue(Host.runUntil(() -> fragment(game, "TwVerifyAgreementLoginDialog") != null, WAIT));
        // No login request is made until the agreement is accepted.
        assertTrue(StubServer.requests("do:login").isEmpty());
        TwVerifyAgreementLoginDialog agreement = (TwVerifyAgreementLoginDialog) fragment(game, "TwVerifyAgreementLoginDialog");
        view(agreement.getView(), "eltator_btn_agree").performClick();
        // Agreeing checks the page's box and continues the same login without another click.
        assertTrue(page.acceptCheckBox.isChecked());
        assertTrue(result("onLoginSuccess 1 ").contains("\"openid\":\"player13\""));
    }

    /** On the gamesdk quick-login page too, the login waits for the agreement box. */
    @Test
    public void theGamesdkQuickLoginPageWaitsForTheAgreement() {
        account("player14", "pass1414");
        GameActivity game = startedGame();
        LoginInfoUtils.addLoginInfoToSDCard(game, "player14", "pass1414", true);
        // This page is built directly with the saved accounts; the dialog does not open it.
        View page = new com.eltator.gamesdk.internal.eltator.eltator.com.FastLoginView(game, LoginInfoUtils.getInnerLoginInfo(game));

        view(page, "eltator_fast_login_btn").performClick();
        toast("请先阅读并同意用户及隐私协议");
        assertTrue(StubServer.requests("do:login").isEmpty());

        // Clicking the agreement row checks the box, so the second login click goes through.
        view(page, "eltator_rl_accept_agreement").performClick();
        view(page, "eltator_fast_login_btn").performClick();
        assertTrue(result("onLoginSuccess 1 ").contains("\"openid\":\"player14\""));
    }

    /** The square layouts (ui and gamesdk) take the screen's shorter side as both sides, and measure their children so. */
    @Test
    public void theSquareLayoutsAreSquare() {
        Context context = RuntimeEnvironment.getApplication();
        // The expected side is the shorter screen side; for a 480 × 800 screen both width and
        // height must be 480.
        int side = Math.min(TwUtils.getScreenWidth(context), TwUtils.getScreenHeight(context));
        // A limit of AT_MOST 4000 is larger than either screen side, so any result below it comes
        // from the layout itself.
        int spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST);
        for (LinearLayout square : new LinearLayout[]{new AltSquareLinearLayout(context), new SquareLinearLayout(context), new SquareLinearLayout2(context),
                new ScreenSquareLayout(context), new ScreenSquareLayoutTwo(context), new ScreenSquareLayoutThree(context)}) {
            View child = new View(context);
            square.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            square.measure(spec, spec);
            assertEquals(side, square.getMeasuredWidth());
            assertEquals(side, square.getMeasuredHeight());
            // A MATCH_PARENT child must get the square's side as its height too.
            assertEquals(side, child.getMeasuredHeight());
        }
    }

    /** A suggested account is filled in, registered, logged in and shown to the player. */
    @Test
    public void registerANewAccount() {
        GameActivity game = startedGame();
        login(game);
        // The register row is reached from the phone page, which is the first page with no saved
        // accounts.
        view(pageOf(game, PhoneLoginView3.class), "tanwna_ll_register").performClick();
        RegisterView page = pageOf(game, RegisterView.class);
        // The suggested name is filled after the page opens, so it is read only once the field has
        // text.
        assertTrue(Host.runUntil(() -> page.accountInput.getText().length() > 0, WAIT));
        String uname = page.accountInput.getText().toString();
        String pwd = page.passwordInput.getText().toString();

        // Accepting the agreement first lets the register click send its request directly.
        page.agreementLayout.performClick();
        page.registerButton.performClick();

        // Any value after the prefix matches; the openid must be the suggested name.
        assertTrue(result("onLoginSuccess ").contains("\"openid\":\"" + uname + "\""));
        assertEquals(pwd, StubStore.account(uname).pwd);
        // The success dialog's view must exist before its fields are read.
        assertTrue(Host.runUntil(() -> fragment(game, RegisterSuccessDialog.DIALOG_TAG) != null
                && fragment(game, RegisterSuccessDialog.DIALOG_TAG).getView() != null, WAIT));
        RegisterSuccessDialog shown = (RegisterSuccessDialog) fragment(game, RegisterSuccessDialog.DIALOG_TAG);
        assertTrue(shown.accountView.getText().toString().contains(uname));
        assertTrue(shown.passwordView.getText().toString().contains(pwd));
    }

    /** Register refused: a name that is taken gets the register error dialog with the server's code. */
    @Test
    public void registeringATakenNameShowsTheServersRefusal() {
        account("player04", "pass0404");
        GameActivity game = startedGame();
        login(game);
        view(pageOf(game, PhoneLoginView3.class), "tanwna_ll_register").performClick();
        RegisterView page = pageOf(game, RegisterView.class);
        assertTrue(Host.runUntil(() -> page.accountInput.getText().length() > 0, WAIT));
        // Overwrites the suggested name with one that already exists on the server.
        page.accountInput.setText("player04");

        page.agreementLayout.performClick();
        page.registerButton.performClick();

        // The register error dialog is the fragment tagged onAuthResult; the server's refusal code
        // appears in its content.
        assertTrue(Host.runUntil(() -> fragment(game, "onAuthResult") != null && fragment(game, "onAuthResult").getView() != null, WAIT));
        TextView content = (TextView) view(fragment(game, "onAuthResult").getView(), "eltator_tv_dialog_content");
        assertTrue(content.getText().toString().contains("错误码：30060001"));
        // The refused register leaves the existing account's password as it was.
        assertEquals("pass0404", StubStore.account("player04").pwd);
        // A refused register must not report any login to the game.
        assertFalse(GameActivity.results.toString().contains("onLoginSuccess"));
    }

    /**
     * What a finished login leaves: saved account, welcome, session, real-name dialog, the
     * login event and the floating ball, which goes when a login starts.
     */
    @Test
    public void finishingALogin() {
        account("player05", "pass0505");
        GameActivity game = startedGame();
        login(game);
        AccountLoginView page = accountPage(game);
        page.agreementLayout.performClick();
        page.accountInput.setText("player05");
        page.passwordInput.setText("pass0505");
        page.loginButton.performClick();

        String json = result("onLoginSuccess 1 ");
        // The session comes from gSessionObj, and StubStore must map it back to player05.
        String sessionid = TwBaseInfo.gSessionObj.getSessionid();
        assertEquals("player05", StubStore.bySession(sessionid).uname);
        assertTrue(json.contains("\"sessionid\":\"" + sessionid + "\""));
        assertEquals("亲爱的player05,欢迎回来", LoginSteps.customToastText());
        List<LoginInfo> saved = LoginInfoUtils.getInnerLoginInfo(game);
        // The account just logged in is the last entry saved.
        assertEquals("player05", saved.get(saved.size() - 1).getU());
        // The login dialog closes before the real-name dialog opens.
        assertTrue(Host.runUntil(() -> fragment(game, "logindialog") == null, WAIT));
        assertTrue(Host.runUntil(() -> fragment(game, "authenticationDialog") != null, WAIT));
        assertNotNull(FloatingBallWindow.getInstance().popupView);
        // the login event carries the server's answer, but not the password
        assertTrue(Host.runUntil(() -> StubServer.requests("/boom/event").toString().contains("\"uname\":\"player05\""), WAIT));
        assertFalse(StubServer.requests("/boom/event").toString().contains("pass0505"));

        // Auto-login is turned off so this login call opens the dialog; starting a login removes
        // the floating ball's popup view.
        SPUtils.put(game, "isautologin", false);
        SDKPlugin.getInstance().getUser().login();
        assertNull(FloatingBallWindow.getInstance().popupView);
    }

    /** With auto-login on, the countdown logs the saved account in by itself. */
    @Test
    public void autoLoginAfterTheCountdown() {
        account("player06", "pass0606");
        GameActivity game = startedGame();
        LoginInfoUtils.addLoginInfoToSDCard(game, "player06", "pass0606", true);
        SPUtils.put(game, "isautologin", true);

        SDKPlugin.getInstance().getUser().login();
        // The auto-login popup is shown at once by the login call, before any login request.
        AccountSwitchLoadingPopup popup = LoginController.getInstance().autoLoginPopup;
        assertTrue(popup.isShowing());
        assertEquals("亲爱的player06，登陆中", popup.loadingText.getText().toString());

        // Waits out the countdown; the saved account then logs in by itself, the popup closes and
        // no dialog opens.
        assertTrue(result("onLoginSuccess ").contains("\"openid\":\"player06\""));
        assertFalse(popup.isShowing());
        assertNull(fragment(game, "logindialog"));
    }

    /** Auto-login twice in one process: the second auto-login counts down again, under the account saved last. */
    @Test
    public void aSecondAutoLoginCountsDownUnderTheAccountSavedLast() {
        account("player26", "pass2626");
        account("player36", "pass3636");
        GameActivity game = startedGame();
        LoginInfoUtils.addLoginInfoToSDCard(game, "player26", "pass2626", true);
        SPUtils.put(game, "isautologin", true);
        SDKPlugin.getInstance().getUser().login();
        assertTrue(result("onLoginSuccess ").contains("\"openid\":\"player26\""));
        // Logging out lets the next login call start auto-login again.
        SDKPlugin.getInstance().getUser().logout();
        result("onLogout");

        // the player logs in as another account, which is saved with auto-login on
        LoginInfoUtils.addLoginInfoToSDCard(game, "player36", "pass3636", true);
        SPUtils.put(game, "isautologin", true);
        // Cleared so the checks below see only the second login's results and requests.
        GameActivity.results.clear();
        StubServer.requests().clear();
        SDKPlugin.getInstance().getUser().login();
        AccountSwitchLoadingPopup popup = LoginController.getInstance().autoLoginPopup;
        // The popup names player36, the account saved last, not player26 from the first round.
        assertEquals("亲爱的player36，登陆中", popup.loadingText.getText().toString());
        // The condition never holds, so this waits the full second. After that the popup must
        // still show and no login request may be sent yet, showing the countdown runs again.
        Host.runUntil(() -> false, 1000);
        assertTrue(popup.isShowing());
        assertTrue(StubServer.requests("do:login").isEmpty());
        assertTrue(result("onLoginSuccess ").contains("\"openid\":\"player36\""));
    }

    /** The auto-login's switch-account button opens the login dialog instead. */
    @Test
    public void autoLoginsSwitchButtonOpensTheDialog() {
        account("player16", "pass1616");
        GameActivity game = startedGame();
        LoginInfoUtils.addLoginInfoToSDCard(game, "player16", "pass1616", true);
        SPUtils.put(game, "isautologin", true);

        SDKPlugin.getInstance().getUser().login();
        // Switching during the countdown opens the dialog on the quick-login page instead of
        // logging in.
        LoginController.getInstance().autoLoginPopup.switchButton.performClick();

        assertNotNull(pageOf(game, FastLoginView.class));
        // Read with default true, so false shows the switch wrote the preference off.
        assertEquals(false, SPUtils.get(game, "isautologin", true));
        assertTrue(StubServer.requests("do:login").isEmpty());
    }

    /** Logout ends the session and tells the game; switching opens the dialog again. */
    @Test
    public void logoutAndSwitchAccount() {
        account("player07", "pass0707");
        GameActivity game = startedGame();
        LoginInfoUtils.addLoginInfoToSDCard(game, "player07", "pass0707", true);
        login(game);
        FastLoginView page = pageOf(game, FastLoginView.class);
        // Accepting the agreement lets the quick-login click log in directly.
        page.acceptLayout.performClick();
        page.fastLoginButton.performClick();
        result("onLoginSuccess ");
        String sessionid = TwBaseInfo.gSessionObj.getSessionid();

        SDKPlugin.getInstance().getUser().logout();
        result("onLogout");
        assertNull(StubStore.bySession(sessionid));
        // The unlogin request carries the ended session id; StubStore no longer knows that
        // session.
        assertEquals(sessionid, StubServer.requests("do:unlogin").get(0).param("phpsessid"));

        // The saved account is still there, so switching reopens the dialog on the quick-login
        // page.
        SDKPlugin.getInstance().getUser().switchLogin();
        assertNotNull(pageOf(game, FastLoginView.class));
    }
}
