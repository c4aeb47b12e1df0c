/*
 * Holds the steps the login tests share: starting the example game against StubServer, accepting
 * its agreement, calling the game's login, and finding the login dialog's pages and views, the
 * game's results and the toasts. startedGame clears the static login controller, session, results
 * and request log. It keeps the activity controller in a static field, so closeGame can tear that
 * one game down. The helpers poll with Host.runUntil for up to WAIT milliseconds and fail through
 * assertTrue when the condition never holds, so a value they return is the one seen when it held.
 */
package com.eltator.ui;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the login tests share: the example game started with its agreement accepted, the
 * game's login call, and the login dialog's pages and views. The user-centre steps (CenterSteps,
 * CentreSteps) use the public ones: the agreement, a login through the SDK, accounts and views.
 */
public final class LoginSteps {
    /**
     * Upper bound for each wait, in milliseconds (15 s).
     */
    public static final long WAIT = 15000;
    /**
     * Controller of the game from the last startedGame; null when none is open or it was closed.
     */
    private static ActivityController<GameActivity> started;

    private LoginSteps() {
    }

    /** The example game, started against the stand-in server, with the start-up done. */
    static GameActivity startedGame() {
        // Drops the static controller, so state from an earlier test, such as its auto-login
        // popup, is not reused.
        LoginController.instance = null;
        // A new, empty LoginReturn, so no session from an earlier test stays in gSessionObj.
        TwBaseInfo.gSessionObj = new LoginReturn();
        StubServer.start();
        // Emptied so result() only finds lines written by this game.
        GameActivity.results.clear();
        // setup takes the activity through create, start and resume, which begins the start-up
        // requests.
        started = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = started.get();
        acceptAgreement(game);
        // Clears the start-up's requests, so checks such as an empty do:login list see only what
        // the test triggers.
        StubServer.requests().clear();
        return game;
    }

    /** Accepts the start-up agreement and waits for the start-up's last request (the login switch). */
    public static void acceptAgreement(GameActivity game) {
        // The agreement dialog is shown asynchronously after start-up begins, so its button is
        // clicked only once the fragment exists.
        assertTrue(Host.runUntil(() -> fragment(game, "TwAgreementDialog") != null, WAIT));
        ((AgreementDialog) fragment(game, "TwAgreementDialog")).acceptButton.performClick();
        // The login switch request is the start-up's last, so the game is ready for login once it
        // has been sent.
        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/ly/login_switch").isEmpty(), WAIT));
    }

    /**
     * The example game (Host.startGame) with its agreement accepted and the player logged in
     * through the SDK (ControlCenter.login, as the login pages end); the floating ball of an
     * earlier game (test) goes first, as a new login in the product removes it.
     */
    public static GameActivity loggedInGame(String uname, String pwd) {
        // Destroyed first; this login adds a new ball, and a stale one would satisfy waits on the
        // ball.
        FloatingBallWindow.getInstance().destroy();
        GameActivity game = Host.startGame();
        acceptAgreement(game);
        // Logs in through ControlCenter without the dialog; success is judged by the session's
        // uname becoming the given name.
        ControlCenter.getInstance().login(game, uname, pwd, true, TwBaseInfo.gChannelId);
        assertTrue(Host.runUntil(() -> uname.equals(TwBaseInfo.gSessionObj.getUname()), WAIT));
        return game;
    }

    /** Closes the game started last, so its dialogs leave the event bus. */
    static void closeGame() {
        // Pause, stop and destroy run in lifecycle order; clearing the field makes a second call
        // do nothing.
        if (started != null) {
            started.pause().stop().destroy();
            started = null;
        }
    }

    /** An account on the server; a name taken by an earlier test gets its password back. */
    public static StubStore.Account account(String uname, String pwd) {
        // Reuses an account an earlier test created and always resets its password. For example,
        // after a test changed player05's password, account("player05", "pass0505") puts it back.
        StubStore.Account account = StubStore.account(uname);
        if (account == null) {
            account = StubStore.addAccount(uname, pwd);
        }
        account.pwd = pwd;
        return account;
    }

    /** The same account with no bound phone and this real name and ID card ("" for none). */
    public static StubStore.Account account(String uname, String pwd, String realName, String idCard) {
        StubStore.Account account = account(uname, pwd);
        // Clears the bound phone and sets both identity fields, whatever the account held before.
        account.phone = "";
        account.realName = realName;
        account.idCard = idCard;
        return account;
    }

    /** The game runs as the SDK's own channel (manifest meta-data ELTATOR_CHANNEL_CONFIG = 1). */
    static void ownChannel(GameActivity game) throws Exception {
        // Changes the meta-data of the package info held by the package manager. It has to be
        // called before login, so the SDK reads the value 1 when it looks the key up.
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        info.applicationInfo.metaData.putInt("ELTATOR_CHANNEL_CONFIG", 1);
    }

    /** The game's login call; returns the login dialog once its first page is up. */
    public static LoginDialog login(GameActivity game) {
        // Calls the login the game would call; the dialog counts as opened only once page() finds
        // its first page.
        SDKPlugin.getInstance().getUser().login();
        assertTrue(Host.runUntil(() -> page(game) != null, WAIT));
        return (LoginDialog) fragment(game, "logindialog");
    }

    /** The page the login dialog shows, or null. */
    public static View page(GameActivity game) {
        // Returns null until the dialog exists, its container has a page and its login layout is
        // visible; the shown page is the container's first child.
        LoginDialog dialog = (LoginDialog) fragment(game, "logindialog");
        if (dialog == null || dialog.loginControl == null || dialog.loginControl.getChildCount() == 0
                || dialog.loginLayout.getVisibility() != View.VISIBLE) {
            return null;
        }
        return dialog.loginControl.getChildAt(0);
    }

    /** Waits for the dialog to show a page of this class. */
    public static <T extends View> T pageOf(GameActivity game, Class<T> type) {
        // On timeout the message names the expected class and the page that was shown instead.
        boolean shown = Host.runUntil(() -> type.isInstance(page(game)), WAIT);
        assertTrue("page " + type.getSimpleName() + ", not " + page(game), shown);
        return type.cast(page(game));
    }

    /** The account page, reached from the phone page's "account login" row. */
    public static AccountLoginView accountPage(GameActivity game) {
        PhoneLoginView3 phonePage = pageOf(game, PhoneLoginView3.class);
        view(phonePage, "eltator_ll_account_login").performClick();
        return pageOf(game, AccountLoginView.class);
    }

    public static View view(View root, String id) {
        // Looks the id up by name in the app's package resources, so tests can name views by their
        // resource names.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    public static Fragment fragment(GameActivity game, String tag) {
        return game.getFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the game's listener to get a line starting with prefix; returns it. */
    public static String result(String prefix) {
        // Polls until some line with the prefix exists, then returns the earliest such line.
        assertTrue("result " + prefix, Host.runUntil(() -> find(prefix) != null, WAIT));
        return find(prefix);
    }

    private static String find(String prefix) {
        // Lines are scanned in the order they were added, so an earlier matching line wins over a
        // later one.
        for (String line : GameActivity.results) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    /** Waits for a toast with this text. */
    public static void toast(String text) {
        // Compares only the latest toast, so a matching toast that a later toast replaced before
        // the check is missed.
        assertTrue("toast " + text, Host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }

    /** The text of the latest toast that shows its own view (the welcome toast). */
    static String customToastText() {
        // Works only for a toast with its own layout holding eltator_tv_loading_text, such as the
        // welcome toast.
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view(view, "eltator_tv_loading_text")).getText().toString();
    }
}
