/*
 * Logs an account in through the account page of the example game, opens the floating ball's menu
 * on its account tab, then scans three codes in turn through the QR dialog. Each scan goes through
 * confirm, which gives QrScanner its code before the scan control is clicked, so confirm needs the
 * account fragment on screen. The three cases share one session and StubServer's request log. The
 * log is cleared between cases, so each assertion counts only the scan_qr_login requests of its
 * own case.
 */
package com.eltator.phone;

import android.app.Fragment;
import android.app.Dialog;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountFragment;
import com.eltator.gamesdk.proguard.QrLoginDialog;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.zxing.QrScanner;
import com.eltator.stub.server.PhoneApi;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.AccountLoginView;
import com.eltator.ui.FloatingBallWindow;
import com.eltator.ui.HomeMenuDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.eltator.phone.PhoneSteps.WAIT;
import static com.eltator.phone.PhoneSteps.account;
import static com.eltator.phone.PhoneSteps.accountPage;
import static com.eltator.phone.PhoneSteps.fragment;
import static com.eltator.phone.PhoneSteps.login;
import static com.eltator.phone.PhoneSteps.result;
import static com.eltator.phone.PhoneSteps.startedGame;
import static com.eltator.phone.PhoneSteps.toast;
import static com.eltator.phone.PhoneSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The logged-in player scans another device's QR code from the account page of the
 * user centre and confirms it; the other device is logged in and this device's session ends.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

    @After
    public void closeGame() {
        // Runs after each test, whether it passed or failed.
        PhoneSteps.closeGame();
    }

    @Test
    public void aScannedCodeLogsTheOtherDeviceIn() {
        account("qr08", "pass0808", "");
        // Removes the ball of an earlier test, so the wait for a showing ball below can only be
        // satisfied by this login's ball.
        FloatingBallWindow.getInstance().destroy();
        GameActivity game = startedGame();
        login(game);
        AccountLoginView page = accountPage(game);
        // Accepting the agreement before the click keeps the agreement dialog from stopping the
        // login.
        page.agreementLayout.performClick();
        page.accountInput.setText("qr08");
        page.passwordInput.setText("pass0808");
        page.loginButton.performClick();
        result("onLoginSuccess 1 ");
        // Kept to check later that this session survives the closed-dialog case and is gone after
        // the confirmed one.
        String session = TwBaseInfo.gSessionObj.getSessionid();

        assertTrue(Host.runUntil(() -> FloatingBallWindow.getInstance().isShowing(), WAIT));
        FloatingBallWindow.getInstance().floatButton.performClick();
        // Waits for the menu, its account radio and the center config request, because the radio
        // is only clicked once the menu's config has been applied.
        assertTrue(Host.runUntil(() -> menu(game) != null && menu(game).accountRadio != null
                && !StubServer.requests("/v2022/center/config").isEmpty(), WAIT));
        // The menu opens on the activity page when the game has reported a role: pick "account"
        // once the menu's config is applied.
        Host.runUntil(() -> false, 1000);
        menu(game).accountRadio.performClick();
        assertTrue(Host.runUntil(() -> accountFragment(game) != null, WAIT));

        // an expired code: the QR dialog and its loading dialog close
        confirm(game, "qr-expired");
        // The latest dialog at this point is the loading dialog opened by the confirm click.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // For an expired code the QR dialog closes by itself, and its loading dialog must close
        // with it.
        assertTrue(Host.runUntil(() -> fragment(game, "QrLoginDialog") == null, WAIT));
        assertFalse(loading.isShowing());
        // Clears the log so the next case's count of scan_qr_login requests starts at zero.
        StubServer.requests().clear();

        // closed before the other device is in: the dialog asks no more, and this device stays logged in
        confirm(game, PhoneApi.requestQrLogin("qr08"));
        // Cancels the loading dialog the confirm opened, leaving the QR dialog to be closed with
        // its own close icon.
        ShadowDialog.getLatestDialog().cancel();
        view(fragment(game, "QrLoginDialog").getView(), "eltator_iv_close_dia").performClick();
        // The confirm made one scan_qr_login request after the clear; a second one within 3500 ms
        // would show the closed dialog still asking, and the assertion would fail.
        assertFalse(Host.runUntil(() -> StubServer.requests("/v2022/scan_qr_login").size() > 1, 3500));
        assertNotNull(StubStore.bySession(session));
        StubServer.requests().clear();

        // A fresh token requested for the other device, so its session can be looked up after the
        // confirm.
        String token = PhoneApi.requestQrLogin("qr08");
        confirm(game, token);
        toast("扫码登录成功，本机账号已退出登录");
        // The menu closes because this device's session has ended.
        assertTrue(Host.runUntil(() -> menu(game) == null, WAIT));

        assertNotNull(StubStore.bySession(PhoneApi.qrSession(token)));
        assertNull(StubStore.bySession(session));
        // The first request after the clear is the confirm itself, and it must carry step
        // "affirm".
        assertEquals("affirm", StubServer.requests("/v2022/scan_qr_login").get(0).param("step"));
        assertTrue(Host.runUntil(() -> fragment(game, "QrLoginDialog") == null, WAIT));
    }

    /** Scans the code from the account page and confirms it in the QR dialog. */
    private static void confirm(GameActivity game, String code) {
        // The code is handed to QrScanner before the scan control is clicked, so the scan started
        // by that click reads it.
        QrScanner.show(code);
        view(accountFragment(game).getView(), "eltator_tv_scan").performClick();
        // The QR dialog's view must exist as well as the fragment, because the button is looked up
        // inside that view.
        assertTrue(Host.runUntil(() -> fragment(game, "QrLoginDialog") != null
                && fragment(game, "QrLoginDialog").getView() != null, WAIT));
        view(fragment(game, "QrLoginDialog").getView(), "eltator_btn_qr_login").performClick();
    }

    /**
     * Null while the menu is not shown.
     */
    private static HomeMenuDialog menu(GameActivity game) {
        return (HomeMenuDialog) fragment(game, "HomeMenuDialogFragment");
    }

    private static AccountFragment accountFragment(GameActivity game) {
        HomeMenuDialog menu = menu(game);
        // Returns null until the menu and its content frame exist. Callers poll this inside
        // Host.runUntil, so a null here means "not yet" rather than a failure.
        if (menu == null || menu.contentFrame == null) {
            return null;
        }
        Fragment content = menu.getChildFragmentManager().findFragmentById(menu.contentFrame.getId());
        // Only an AccountFragment whose view is already built counts, so a caller can look up the
        // scan control in it right away.
        return content instanceof AccountFragment && content.getView() != null ? (AccountFragment) content : null;
    }
}
