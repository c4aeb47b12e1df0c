package com.eltator.phone;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.AccountLoginView;
import com.eltator.ui.AgreementDialog;
import com.eltator.ui.LoginController;
import com.eltator.ui.LoginDialog;
import com.eltator.ui.PhoneLoginView3;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/**
 * The steps issue 4's tests share: the example game started with its agreement accepted, the
 * game's login call, the login dialog's pages, and what the stand-in server sent by SMS.
 */
final class PhoneSteps {
    static final long WAIT = 15000;
    private static ActivityController<GameActivity> started;

    private PhoneSteps() {
    }

    /** The example game, started against the stand-in server, with the start-up done. */
    static GameActivity startedGame() {
        LoginController.instance = null;
        TwBaseInfo.gSessionObj = new LoginReturn();
        StubServer.start();
        // Requests an earlier test's game may still send must not count as this game's start-up.
        StubServer.requests().clear();
        GameActivity.results.clear();
        started = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = started.get();
        assertTrue(Host.runUntil(() -> fragment(game, "TwAgreementDialog") != null, WAIT));
        ((AgreementDialog) fragment(game, "TwAgreementDialog")).acceptButton.performClick();
        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/ly/login_switch").isEmpty()
                && !"".equals(SPUtils.get(game, "INITLOGINDATA", "")), WAIT));
        StubServer.requests().clear();
        return game;
    }

    /** Closes the game started last, so its dialogs leave the event bus. */
    static void closeGame() {
        if (started != null) {
            started.pause().stop().destroy();
            started = null;
        }
    }

    /** An account on the server with this password (and phone, "" for none). */
    static StubStore.Account account(String uname, String pwd, String phone) {
        StubStore.Account account = StubStore.account(uname);
        if (account == null) {
            account = StubStore.addAccount(uname, pwd);
        }
        account.pwd = pwd;
        account.phone = phone;
        return account;
    }

    /** The game's login call; returns the login dialog once its first page is up. */
    static LoginDialog login(GameActivity game) {
        SDKPlugin.getInstance().getUser().login();
        assertTrue(Host.runUntil(() -> page(game) != null, WAIT));
        return (LoginDialog) fragment(game, "logindialog");
    }

    /** The page the login dialog shows, or null. */
    static View page(GameActivity game) {
        LoginDialog dialog = (LoginDialog) fragment(game, "logindialog");
        if (dialog == null || dialog.loginControl == null || dialog.loginControl.getChildCount() == 0
                || dialog.loginLayout.getVisibility() != View.VISIBLE) {
            return null;
        }
        return dialog.loginControl.getChildAt(0);
    }

    /** Waits for the dialog to show a page of this class. */
    static <T extends View> T pageOf(GameActivity game, Class<T> type) {
        boolean shown = Host.runUntil(() -> type.isInstance(page(game)), WAIT);
        assertTrue("page " + type.getSimpleName() + ", not " + page(game), shown);
        return type.cast(page(game));
    }

    /** The account page, reached from the phone page's "account login" row. */
    static AccountLoginView accountPage(GameActivity game) {
        view(pageOf(game, PhoneLoginView3.class), "eltator_ll_account_login").performClick();
        return pageOf(game, AccountLoginView.class);
    }

    /** Types into a code view's input field. */
    static void typeCode(ViewGroup codeView, String code) {
        for (int i = 0; i < codeView.getChildCount(); i++) {
            if (codeView.getChildAt(i) instanceof EditText) {
                ((EditText) codeView.getChildAt(i)).setText(code);
            }
        }
    }

    static View view(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    static Fragment fragment(GameActivity game, String tag) {
        return game.getFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the game's listener to get a line starting with prefix; returns it. */
    static String result(String prefix) {
        assertTrue("result " + prefix, Host.runUntil(() -> find(prefix) != null, WAIT));
        return find(prefix);
    }

    static String find(String prefix) {
        for (String line : GameActivity.results) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    /** Waits for a toast with this text. */
    static void toast(String text) {
        assertTrue("toast " + text, Host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }

    /** Waits for the SMS the server sends to the phone; returns its code. */
    static String sms(String phone) {
        assertTrue("SMS to " + phone, Host.runUntil(() -> StubStore.smsCode(phone) != null, WAIT));
        return StubStore.smsCode(phone);
    }
}
