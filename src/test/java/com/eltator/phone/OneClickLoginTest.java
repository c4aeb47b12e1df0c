/*
 * Puts ELTATOR_ONELOGIN_APPID into the app's manifest meta-data, grants the phone-state
 * permissions and sets the SIM's line-1 number, then opens the game's login. With a number,
 * OneLoginView logs that number in through a single do:once_login request with operator CM. It
 * does not ask again after being hidden and shown, and neither does its gamesdk twin. With a null
 * number no once_login request is made and the phone page opens. The @After method closes the game
 * after each test.
 */
package com.eltator.phone;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.OneLoginView;
import com.eltator.ui.PhoneLoginView3;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.eltator.phone.PhoneSteps.login;
import static com.eltator.phone.PhoneSteps.pageOf;
import static com.eltator.phone.PhoneSteps.result;
import static com.eltator.phone.PhoneSteps.startedGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the init response's one-click switch on and the game's
 * ELTATOR_ONELOGIN_APPID, the carrier's token for the SIM's number logs that number in; without a
 * number the dialog falls back to the phone page.
 */
@RunWith(RobolectricTestRunner.class)
public class OneClickLoginTest {

    @After
    public void closeGame() {
        PhoneSteps.closeGame();
    }

    @Test
    public void theSimsNumberLogsInWithOneClick() throws Exception {
        oneLoginGame("13700002222");
        GameActivity game = startedGame();
        login(game);
        OneLoginView page = pageOf(game, OneLoginView.class);
        // Robolectric's windows keep visibility GONE, so the page never hears that it became
        // visible; hand it on as the device's window manager would.
        page.onVisibilityAggregated(true);
        // the auth screen closes and the game's window shows again: no second token, no second login
        page.onVisibilityAggregated(false);
        page.onVisibilityAggregated(true);

        // Only the first visible-true may fetch a token and log in. The later hide and show must
        // not send a second request.
        assertTrue(result("onLoginSuccess 1 ").contains("\"openid\":\"13700002222\""));
        assertEquals("CM", StubServer.requests("do:once_login").get(0).param("operator"));
        // runUntil returning false means no second once_login request arrived within the 1000 ms
        // window.
        assertFalse(Host.runUntil(() -> StubServer.requests("do:once_login").size() > 1, 1000));

        // the gamesdk twin of the page asks once as well
        GameActivity.results.clear();
        // The twin is built directly rather than shown by the login dialog, so the visibility
        // callbacks below are what drive it.
        View twin = new com.eltator.gamesdk.internal.eltator.eltator.com.OneLoginView(game, false);
        twin.onVisibilityAggregated(true);
        twin.onVisibilityAggregated(false);
        twin.onVisibilityAggregated(true);
        result("onLoginSuccess 1 ");
        // Two once_login requests in all means exactly one came from each page.
        assertFalse(Host.runUntil(() -> StubServer.requests("do:once_login").size() > 2, 1000));
        // The account named by the number carries that number as its phone.
        assertEquals("13700002222", StubStore.account("13700002222").phone);
    }

    @Test
    public void withoutASimNumberThePhonePageOpens() throws Exception {
        oneLoginGame(null);
        GameActivity game = startedGame();
        login(game);

        pageOf(game, PhoneLoginView3.class);
        assertTrue(StubServer.requests("do:once_login").isEmpty());
    }

    /** The game's manifest carries ELTATOR_ONELOGIN_APPID; the SIM card has this number. */
    private static void oneLoginGame(String number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package info is changed in place through its shadow, so later reads of the app's
        // meta-data see the app id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ELTATOR_ONELOGIN_APPID", "onelogin-demo");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        // A null number leaves the SIM without a line-1 number, which is the case the second test
        // covers.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }
}
