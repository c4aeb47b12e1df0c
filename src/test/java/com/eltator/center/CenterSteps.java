/*
 * Holds the steps the user-centre tests share, built on LoginSteps for accounts, login and view
 * lookup, plus waits for the floating ball and the home menu. Each helper polls with Host.runUntil
 * for up to WAIT and then asserts, so a test fails at the step that stalled rather than on a later
 * null. Pages are found through the menu's content frame and dialogs by fragment tag. menu and
 * content look up the current state on every call, because the menu swaps pages as the player taps
 * through it.
 */
package com.eltator.center;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountFragment;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.FloatingBallWindow;
import com.eltator.ui.HomeMenuDialog;
import com.eltator.ui.LoginSteps;

import static org.junit.Assert.assertTrue;

/**
 * The steps the user-centre tests share: the example game started, a player logged in through
 * the SDK (which attaches the floating ball), and the home menu opened from the ball. The game
 * start and the login are the shared LoginSteps.
 */
final class CenterSteps {
    /**
     * Shares the login steps' timeout so every wait has one limit.
     */
    static final long WAIT = LoginSteps.WAIT;

    private CenterSteps() {
    }

    /** The account, created when missing, with no bound phone and no real name. */
    static StubStore.Account account(String uname, String pwd) {
        return LoginSteps.account(uname, pwd, "", "");
    }

    /** The example game with the player logged in and the floating ball shown. */
    static GameActivity loggedInGame(String uname, String pwd) {
        GameActivity game = LoginSteps.loggedInGame(uname, pwd);
        // The ball appears asynchronously after login, and openHomeMenu needs it to tap.
        assertTrue(Host.runUntil(() -> FloatingBallWindow.getInstance().isShowing(), WAIT));
        return game;
    }

    /** Taps the ball; returns the home menu once its account page is up. */
    static HomeMenuDialog openHomeMenu(GameActivity game) {
        FloatingBallWindow.getInstance().floatButton.performClick();
        // menu(game) is looked up inside the condition because the dialog fragment may not exist
        // right after the tap.
        assertTrue(Host.runUntil(() -> content(menu(game)) != null && content(menu(game)).getView() != null, WAIT));
        return menu(game);
    }

    /**
     * The account page of the menu. A player who has entered the game (a reported role) gets the
     * activity page first; the account tab then brings the account page.
     */
    static AccountFragment accountPage(HomeMenuDialog menu) {
        // Gives the menu 1000 ms to show the account page by itself. The result is ignored, and
        // the account tab is clicked only if another page is showing.
        Host.runUntil(() -> content(menu) instanceof AccountFragment && content(menu).getView() != null, 1000);
        if (!(content(menu) instanceof AccountFragment)) {
            menu.accountRadio.performClick();
        }
        return page(menu, AccountFragment.class);
    }

    static HomeMenuDialog menu(GameActivity game) {
        return (HomeMenuDialog) fragment(game, "HomeMenuDialogFragment");
    }

    /** The page shown in the menu's content frame. */
    static Fragment content(HomeMenuDialog menu) {
        // The pages are child fragments of the menu; the one in contentFrame is the current page.
        return menu.getChildFragmentManager().findFragmentById(menu.contentFrame.getId());
    }

    /** Waits until the menu shows a page of the type; returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(HomeMenuDialog menu, Class<T> type) {
        // Waits for both the type and a created view, so callers can look up views at once. The
        // failure message names the page shown and the latest toast to show where the flow went
        // instead.
        boolean shown = Host.runUntil(() -> type.isInstance(content(menu)) && content(menu).getView() != null, WAIT);
        assertTrue(type.getSimpleName() + " expected, shown: " + content(menu) + ", toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), shown);
        return (T) content(menu);
    }

    static Fragment fragment(GameActivity game, String tag) {
        return LoginSteps.fragment(game, tag);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V view(Fragment fragment, String id) {
        return view(fragment.getView(), id);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V view(View root, String id) {
        // The cast is unchecked; a wrong view type surfaces as a ClassCastException at the
        // caller's assignment.
        return (V) LoginSteps.view(root, id);
    }

    static void type(View root, String id, String text) {
        EditText edit = view(root, id);
        edit.setText(text);
    }

    /**
     * Taps the view that asks for an SMS code and returns the code the server sent to the phone
     * (the player reads it off the phone).
     */
    static String requestCode(View getCode, String phone) {
        // Counts sms/send requests before the tap. The wait then needs the request at index
        // before, the one this tap caused, to have been answered with status 200. For example,
        // after two earlier sends, before is 2 and the third request is checked.
        int before = StubServer.requests("/v2022/sms/send").size();
        getCode.performClick();
        assertTrue("sms to " + phone, Host.runUntil(() -> StubServer.requests("/v2022/sms/send").size() > before
                && StubServer.requests("/v2022/sms/send").get(before).status() == 200, WAIT));
        // The code is read from the stub store for that phone, as the player would read it from
        // the SMS.
        return StubStore.smsCode(phone);
    }
}
