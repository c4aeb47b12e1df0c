/*
 * Holds the steps the phone tests share, and the ActivityController of the game started last.
 * startedGame resets the login state, starts StubServer, sets up GameActivity, accepts the
 * agreement, and waits until start-up has saved INITLOGINDATA. closeGame must run after each test
 * to take that activity down. account, typeCode and sms work on StubStore and the view tree
 * directly; the other helpers pass straight through to LoginSteps.
 */
package com.eltator.phone;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.AccountLoginView;
import com.eltator.ui.LoginController;
import com.eltator.ui.LoginDialog;
import com.eltator.ui.LoginSteps;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

/**
 * The steps the phone tests share: the example game started with its agreement accepted, the
 * game's login call, the login dialog's pages, and what the stand-in server sent by SMS.
 */
final class PhoneSteps {
    /**
     * This is the longest time, in milliseconds, that the tests poll with Host.runUntil.
     */
    static final long WAIT = 15000;
    /**
     * Set by startedGame and cleared by closeGame, so calling closeGame twice does nothing the
     * second time.
     */
    private static ActivityController<GameActivity> started;

    private PhoneSteps() {
    }

    /** The example game, started against the stand-in server, with the start-up done. */
    static GameActivity startedGame() {
        // Clearing the controller instance and the session object keeps one test's login state out
        // of the next test.
        LoginController.instance = null;
        TwBaseInfo.gSessionObj = new LoginReturn();
        StubServer.start();
        // Requests an earlier test's game may still send must not count as this game's start-up.
        StubServer.requests().clear();
        GameActivity.results.clear();
        started = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = started.get();
        LoginSteps.acceptAgreement(game);
        // Start-up counts as done once INITLOGINDATA is saved with a non-empty value; the empty
        // default means it has not happened yet.
        assertTrue(Host.runUntil(() -> !"".equals(SPUtils.get(game, "INITLOGINDATA", "")), WAIT));
        // The requests are cleared again after start-up. Each test's request lists then hold only
        // what that test triggered, which is why tests can read get(0) as their first request.
        StubServer.requests().clear();
        return game;
    }

    /** Closes the game started last, so its dialogs leave the event bus. */
    static void closeGame() {
        if (started != null) {
            // Runs the activity's lifecycle back down in order, from pause through stop to
            // destroy.
            started.pause().stop().destroy();
            started = null;
        }
    }

    /** An account on the server with this password (and phone, "" for none). */
    static StubStore.Account account(String uname, String pwd, String phone) {
        // An existing account is reused and has its password and phone overwritten; a missing
        // account is created.
        StubStore.Account account = StubStore.account(uname);
        if (account == null) {
            account = StubStore.addAccount(uname, pwd);
        }
        account.pwd = pwd;
        account.phone = phone;
        return account;
    }

    static LoginDialog login(GameActivity game) {
        return LoginSteps.login(game);
    }

    static <T extends View> T pageOf(GameActivity game, Class<T> type) {
        return LoginSteps.pageOf(game, type);
    }

    static AccountLoginView accountPage(GameActivity game) {
        return LoginSteps.accountPage(game);
    }

    /** Types into a code view's input field. */
    static void typeCode(ViewGroup codeView, String code) {
        // Sets the text of every EditText that is a direct child of the code view; deeper
        // descendants are not searched.
        for (int i = 0; i < codeView.getChildCount(); i++) {
            if (codeView.getChildAt(i) instanceof EditText) {
                ((EditText) codeView.getChildAt(i)).setText(code);
            }
        }
    }

    static View view(View root, String id) {
        return LoginSteps.view(root, id);
    }

    static Fragment fragment(GameActivity game, String tag) {
        return LoginSteps.fragment(game, tag);
    }

    static String result(String prefix) {
        return LoginSteps.result(prefix);
    }

    static void toast(String text) {
        LoginSteps.toast(text);
    }

    /** Waits for the SMS the server sends to the phone; returns its code. */
    static String sms(String phone) {
        // Polls StubStore until it holds a code for the phone, and fails with the phone number in
        // the message once WAIT runs out.
        assertTrue("SMS to " + phone, Host.runUntil(() -> StubStore.smsCode(phone) != null, WAIT));
        return StubStore.smsCode(phone);
    }
}
