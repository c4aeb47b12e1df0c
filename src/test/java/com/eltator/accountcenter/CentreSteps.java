/*
 * Shared steps for the account-centre tests, built mostly on LoginSteps. A test creates an
 * account, logs in with loggedInGame, then calls openCentre and finds the centre's pages with
 * shown and view. openCentre takes request counts from StubServer before it acts, so it waits only
 * for requests made by this opening. pause lets time pass between taps. recreate gives the test a
 * new activity that must be searched again for its fragments.
 */
package com.eltator.accountcenter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.proguard.UserCenterDialog;
import com.eltator.stub.server.GiftApi;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.LoginSteps;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the account-centre tests share: the example game started, a player logged in through
 * the SDK, and the account centre opened by the game's TWUser.showAccountCenter(). The game start
 * and the login are the shared LoginSteps.
 */
final class CentreSteps {
    /**
     * The timeout each wait here uses, the same as the login steps use.
     */
    static final long WAIT = LoginSteps.WAIT;
    /**
     * The fragment tag under which the account centre is shown in the game's fragment manager.
     */
    static final String CENTRE = "twAccountCenterDialog";

    private CentreSteps() {
    }

    /** An adult, real-named account with no bound phone (created when missing). */
    static StubStore.Account account(String uname, String pwd) {
        // Every account made here gets the same real name and identity number, so tests differ
        // only by user name and password.
        return LoginSteps.account(uname, pwd, "张三", "110101199001011234");
    }

    /** The example game with the player logged in through the SDK. */
    static GameActivity loggedInGame(String uname, String pwd) {
        // GiftApi is cleared before the login so that a test does not start with gifts claimed by
        // an earlier one; the gift tests count the claimed codes exactly.
        GiftApi.clear();
        return LoginSteps.loggedInGame(uname, pwd);
    }

    /** The game opens the account centre; returns it once its notices and css have come back. */
    static UserCenterDialog openCentre(GameActivity game) {
        // Request counts taken before the centre opens, so the wait below needs new notice and css
        // requests and not ones left over from the login.
        int notices = StubServer.requests("do:get_gg").size();
        int css = StubServer.requests("do:getGameCss").size();
        assertTrue(SDKPlugin.getInstance().getUser().showAccountCenter());
        // The centre counts as open only when its fragment is a UserCenterDialog, its view exists,
        // and both counts have grown.
        assertTrue(Host.runUntil(() -> fragment(game, CENTRE) instanceof UserCenterDialog && fragment(game, CENTRE).getView() != null
                && StubServer.requests("do:get_gg").size() > notices && StubServer.requests("do:getGameCss").size() > css, WAIT));
        // Leaves room after the opening so the test's first tap on the centre is not taken as a
        // double click.
        pause();
        return (UserCenterDialog) fragment(game, CENTRE);
    }

    /** Lets time pass: taps closer than 300 ms count as one (Util.isFastDoubleClick). */
    static void pause() {
        // The condition never holds, so the wait runs its whole 400 ms; its false result is
        // ignored.
        Host.runUntil(() -> false, 400);
    }

    /** The game's activity is re-created with its saved state, as on a rotation; returns the new one. */
    static Activity recreate(GameActivity game) {
        // Reads the Robolectric shadow's private controller field; this works only for an activity
        // that was built through an ActivityController.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(game), "controller");
        return controller.recreate().get();
    }

    static Fragment fragment(GameActivity game, String tag) {
        return LoginSteps.fragment(game, tag);
    }

    /** Waits until a fragment with the tag shows its view; returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(GameActivity game, String tag) {
        return shown(game.getFragmentManager(), tag);
    }

    /** The same in a dialog's own fragment manager (dialogs opened by its child pages). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentManager manager, String tag) {
        // The tag is the failure message, so a timeout names the fragment that never showed.
        assertTrue(tag, Host.runUntil(() -> manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).getView() != null, WAIT));
        // The cast is unchecked; a fragment of another type fails with ClassCastException where
        // the caller assigns it.
        return (T) manager.findFragmentByTag(tag);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V view(Fragment fragment, String id) {
        // Throws NullPointerException when the fragment has no view yet; callers wait with shown
        // first.
        return view(fragment.getView(), id);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V view(View root, String id) {
        return (V) LoginSteps.view(root, id);
    }

    static void type(Fragment fragment, String id, String text) {
        // The view under the id must be an EditText, or the assignment fails with
        // ClassCastException.
        EditText edit = view(fragment, id);
        edit.setText(text);
    }
}
