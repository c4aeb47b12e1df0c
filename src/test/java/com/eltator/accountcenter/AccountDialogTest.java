/*
 * Robolectric tests that each log a fresh stub account into a game, open the account dialog from
 * the user centre, use one entry, and then check both the stub store and which dialogs are open.
 * StubStore holds accounts, SMS codes and passwords, so assertions on it show what the server
 * actually changed. Host.runUntil polls for asynchronous answers until its condition holds or
 * CentreSteps.WAIT runs out. Dialogs are found by their fragment tags, so renaming a tag breaks
 * these lookups.
 */
package com.eltator.accountcenter;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.proguard.AccountDialog;
import com.eltator.gamesdk.proguard.AccountUpgradeDialog;
import com.eltator.gamesdk.proguard.BindPhoneDialog;
import com.eltator.gamesdk.proguard.ChangePasswordDialog;
import com.eltator.gamesdk.proguard.LogoutAfterUpgradeDialog;
import com.eltator.gamesdk.proguard.TemporaryAgreementDialog;
import com.eltator.gamesdk.proguard.UserCenterDialog;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.AuthenticationDialog;
import com.eltator.ui.LoginSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account dialog of the account centre: change password, bind phone, account upgrade,
 * real name, log out and the agreement links.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogTest {

    /**
     * The account dialog is opened from the centre's account entry and is looked up under the tag
     * twUserCenterDialog.
     */
    private static AccountDialog openAccount(GameActivity game) {
        UserCenterDialog centre = CentreSteps.openCentre(game);
        CentreSteps.view(centre, "eltator_tv_account").performClick();
        return CentreSteps.shown(game, "twUserCenterDialog");
    }

    /** The re-login notice is up with the message; its button logs the player out. */
    private static void logsOutAfter(GameActivity game, String message) {
        // Expects the notice to be showing already; callers reach this point only after waiting
        // for the server change.
        LogoutAfterUpgradeDialog notice = CentreSteps.shown(game, "TwLogoutAfterUpdataAccountDialog");
        assertEquals(message, ((TextView) CentreSteps.view(notice, "eltator_tv_back_login_notify")).getText().toString());
        CentreSteps.view(notice, "eltator_tv_back_login").performClick();
        // Checked without waiting, so the click must record the logout result synchronously.
        assertTrue(GameActivity.results.contains("onLogout"));
    }

    @Test
    public void changePasswordOpensOverTheAccountDialogAndChangesThePassword() {
        CentreSteps.account("acpwd001", "pass123456");
        GameActivity game = CentreSteps.loggedInGame("acpwd001", "pass123456");
        AccountDialog account = openAccount(game);

        CentreSteps.view(account, "eltator_change_psd").performClick();
        ChangePasswordDialog change = CentreSteps.shown(game, "twChangePasswordDialog");
        CentreSteps.type(change, "eltator_old_psd", "pass123456");
        CentreSteps.type(change, "eltator_new_psd", "newpass789");
        CentreSteps.type(change, "eltator_again_new_psd", "newpass789");
        CentreSteps.view(change, "eltator_btn_login_account").performClick();

        // The new password is confirmed in the stub store, not in the UI; the old password typed
        // above must match the account's current one.
        assertTrue(Host.runUntil(() -> "newpass789".equals(StubStore.account("acpwd001").pwd), CentreSteps.WAIT));
        // The notice text must match exactly, including the newline and the ASCII punctuation.
        logsOutAfter(game, "密码修改成功!\n为了账号的安全,请使用新密码重新登录!");
    }

    @Test
    public void bindPhoneSendsACodeToTheNewPhoneAndBindsIt() {
        CentreSteps.account("acbind01", "pass123456");
        GameActivity game = CentreSteps.loggedInGame("acbind01", "pass123456");
        AccountDialog account = openAccount(game);

        CentreSteps.view(account, "eltator_tv_binding_phone").performClick();
        BindPhoneDialog bind = CentreSteps.shown(game, "twBindingPhoneDialog");
        CentreSteps.type(bind, "eltator_account_phone", "13900000061");
        CentreSteps.view(bind, "eltator_btn_get_code").performClick();
        // The server side generates the code for each phone; the test reads it from the store
        // instead of receiving an SMS.
        assertTrue(Host.runUntil(() -> StubStore.smsCode("13900000061") != null, CentreSteps.WAIT));
        CentreSteps.type(bind, "eltator_et_input_code", StubStore.smsCode("13900000061"));
        CentreSteps.pause();
        CentreSteps.view(bind, "eltator_btn_bind_phone").performClick();

        assertTrue(Host.runUntil(() -> "13900000061".equals(StubStore.account("acbind01").phone), CentreSteps.WAIT));
        // Success also requires the bind dialog to close by itself, which is awaited separately
        // from the store change.
        assertTrue(Host.runUntil(() -> CentreSteps.fragment(game, "twBindingPhoneDialog") == null, CentreSteps.WAIT));
    }

    @Test
    public void anUpgradeWithTheBoundPhonesCodeRenamesTheAccountAndAsksToLogInAgain() {
        // The account starts with a bound phone, which is what opens the upgrade form instead of
        // the hint; compare the test without one.
        CentreSteps.account("acupg001", "pass123456").phone = "13900000062";
        // Clears the target name so an account left from a previous run cannot make the existence
        // check below pass.
        StubStore.removeAccount("acupgnew1");
        GameActivity game = CentreSteps.loggedInGame("acupg001", "pass123456");
        AccountDialog account = openAccount(game);

        View upgradeEntry = CentreSteps.view(account, "eltator_tv_account_upgrade");
        assertEquals(View.VISIBLE, upgradeEntry.getVisibility());
        upgradeEntry.performClick();
        AccountUpgradeDialog upgrade = CentreSteps.shown(game, "twAccountUpgradeDialog");
        CentreSteps.type(upgrade, "eltator_account_input_account", "acupgnew1");
        CentreSteps.type(upgrade, "eltator_et_ungraccount_password", "newpass789");
        // The code goes to the phone bound to the account, not to anything typed in the form.
        CentreSteps.view(upgrade, "eltator_btn_getverificationcode").performClick();
        assertTrue(Host.runUntil(() -> StubStore.smsCode("13900000062") != null, CentreSteps.WAIT));
        CentreSteps.type(upgrade, "eltator_verificationcode_input", StubStore.smsCode("13900000062"));
        CentreSteps.pause();
        CentreSteps.view(upgrade, "eltator_btn_upgrade_account").performClick();

        // The upgrade renames the account: the new name must exist and the old one must be gone.
        assertTrue(Host.runUntil(() -> StubStore.account("acupgnew1") != null, CentreSteps.WAIT));
        assertNull(StubStore.account("acupg001"));
        logsOutAfter(game, "账号升级成功!\n为了账号的安全,请使用新账密重新登录!");
        // After the notice has logged the player out, the centre must be closed too.
        assertNull(CentreSteps.fragment(game, CentreSteps.CENTRE));
    }

    /** On a 360 dp phone held landscape the form scrolls: its button comes wholly into the window and a tap there reaches it. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void onALandscapePhoneTheUpgradeButtonLiesInsideTheDialogWindowAndTakesATap() {
        // Same setup as the upgrade test, with its own account and phone so the two tests do not
        // share stub state.
        CentreSteps.account("acupg003", "pass123456").phone = "13900000063";
        GameActivity game = CentreSteps.loggedInGame("acupg003", "pass123456");
        CentreSteps.view(openAccount(game), "eltator_tv_account_upgrade").performClick();
        AccountUpgradeDialog upgrade = CentreSteps.shown(game, "twAccountUpgradeDialog");
        View window = upgrade.getDialog().getWindow().getDecorView();
        View button = CentreSteps.view(upgrade, "eltator_btn_upgrade_account");

        // Asks the scrolling parent to bring the whole button into view at once.
        button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
        // A condition that never holds makes runUntil run for the full 100 ms, so the scroll can
        // settle.
        Host.runUntil(() -> false, 100);
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when no part is visible; the height check then rules
        // out a clipped button, and the containment check rules out one outside the window.
        assertTrue(button.getGlobalVisibleRect(shown));
        assertEquals(button.getHeight(), shown.height());
        assertTrue(new Rect(0, 0, window.getWidth(), window.getHeight()).contains(shown));
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The tap lands at the button's centre in window coordinates, which is where the decor
        // view receives events.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Unlike performClick, a real down-up pair sent through the window also fails if another
        // view covers the button.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // With the form empty, the click's first check shows the account prompt, and that toast
        // proves the tap reached the button.
        assertTrue(Host.runUntil(() -> "请输入账号".equals(ShadowToast.getTextOfLatestToast()), CentreSteps.WAIT));
    }

    @Test
    public void withoutABoundPhoneTheUpgradeAsksToBindOneFirst() {
        // No phone is set on this account, so the upgrade entry shows the hint instead of the
        // form.
        CentreSteps.account("acupg002", "pass123456");
        GameActivity game = CentreSteps.loggedInGame("acupg002", "pass123456");
        AccountDialog account = openAccount(game);

        CentreSteps.view(account, "eltator_tv_account_upgrade").performClick();
        Fragment hint = CentreSteps.shown(game, "twAccountUpgradeHintDialog");
        assertNull(CentreSteps.fragment(game, "twAccountUpgradeDialog"));
        // The hint's button uses the same id name as the upgrade button, yet it opens the
        // bind-phone dialog.
        CentreSteps.view(hint, "eltator_btn_upgrade_account").performClick();
        assertTrue(CentreSteps.shown(game, "twBindingPhoneDialog") instanceof BindPhoneDialog);
    }

    @Test
    public void theRealNameEntryOpensTheRealNameDialog() {
        // An empty real name is set up so the real-name entry shows; the test asserts that before
        // clicking.
        CentreSteps.account("acreal01", "pass123456").realName = "";
        GameActivity game = CentreSteps.loggedInGame("acreal01", "pass123456");
        AccountDialog account = openAccount(game);

        View realName = CentreSteps.view(account, "eltator_tv_registration");
        assertEquals(View.VISIBLE, realName.getVisibility());
        realName.performClick();
        assertTrue(CentreSteps.shown(game, "twAuthenticationDialog") instanceof AuthenticationDialog);
    }

    @Test
    public void logOutTellsTheGameAndClosesTheCentre() {
        CentreSteps.account("acout001", "pass123456");
        GameActivity game = CentreSteps.loggedInGame("acout001", "pass123456");
        AccountDialog account = openAccount(game);

        CentreSteps.view(account, "eltator_tv_unsubscribe").performClick();

        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onLogout"), CentreSteps.WAIT));
        // The logout request reached the stub server and got a 200 answer; only the first
        // do:unlogin request is checked.
        assertEquals(200, StubServer.requests("do:unlogin").get(0).status());
        assertTrue(Host.runUntil(() -> CentreSteps.fragment(game, CentreSteps.CENTRE) == null, CentreSteps.WAIT));
    }

    @Test
    public void theAgreementLinksOpenTheServiceAndPrivacyPages() {
        CentreSteps.account("acagr001", "pass123456");
        GameActivity game = CentreSteps.loggedInGame("acagr001", "pass123456");
        AccountDialog account = openAccount(game);

        CentreSteps.view(account, "eltator_tv_agreement_service").performClick();
        // Each click starts one activity, so each getNextStartedActivity reads the intent from the
        // click just made.
        assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra("url").startsWith("https://www.gamesdk.example/agreement/user.html"));
        CentreSteps.view(account, "eltator_tv_agreement_privacy").performClick();
        assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra("url").startsWith("https://www.gamesdk.example/agreement/privacy.html"));
    }

    /** The once-only agreement dialog shows a text that lacks one of the keywords, with the other keyword linked. */
    @Test
    public void anAgreementTextWithoutOneKeywordShowsWithTheOtherLinked() {
        // No login is needed; the once-only dialog is built and given its data directly instead of
        // coming from the server.
        GameActivity game = Host.startGame();
        LoginSteps.acceptAgreement(game);
        String text = "欢迎来到游戏！请阅读《用户服务协议》，同意后开始游戏。";
        TemporaryAgreementDialog dialog = new TemporaryAgreementDialog();
        // Both text fields get the same text, so the expected string is the same whichever one the
        // dialog shows; the keyword list names both agreements, but the text holds only the first.
        dialog.setData(JsonUtils.fromJson("{\"userOnceDetail\":{\"gameText\":\"" + text + "\",\"gameText2\":\"" + text + "\",\"keyword\":["
                + "{\"name\":\"《用户服务协议》\",\"url\":\"https://u.example\"},{\"name\":\"《隐私政策》\",\"url\":\"https://p.example\"}]}}", InitBeforeBean.DataDTO.class));
        dialog.show(game, "onceAgreement");

        TextView content = CentreSteps.view(CentreSteps.shown(game, "onceAgreement"), "eltator_tv_dialog_content");
        // The text is shown unchanged; linking adds spans without altering the characters.
        assertEquals(text, content.getText().toString());
        // Exactly one clickable span shows that the missing keyword is skipped, without failing
        // and without being linked anywhere else.
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, text.length(), ClickableSpan.class).length);
    }
}
