/*
 * Checks that a player whose account has no bound phone is shown the bind-phone tips dialog twice:
 * once after logging in, and again when a recharge starts. The test reuses or creates the stub
 * account, starts the game, accepts the agreement and waits for the login switch request. It then
 * logs in through ControlCenter. After the first dialog is closed, the test counts the phone-bind
 * checks so the second dialog can be tied to a fresh check made by the payment.
 */
package com.eltator.pay;

import android.app.Fragment;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.AgreementDialog;
import com.eltator.ui.ControlCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The bind-phone reminder after the login and before a recharge, where the server switches
 * it on (a player without a bound phone).
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneReminderTest {

    /**
     * Returns the dialog only while it is added and has a view. Callers can then wait for it to
     * appear or vanish with a single null test, and a fragment found by its tag but detached or
     * viewless counts as absent.
     */
    private static Fragment tips(GameActivity game) {
        Fragment tips = PaySteps.fragment(game, "twBindPhoneTipsDialog");
        return tips != null && tips.isAdded() && tips.getView() != null ? tips : null;
    }

    @Test
    public void aPlayerWithoutPhoneIsRemindedAfterTheLoginAndBeforeTheRecharge() {
        // The store may already hold this account, so it is looked up first and added only when
        // missing.
        StubStore.Account account = StubStore.account("nophone01");
        if (account == null) {
            account = StubStore.addAccount("nophone01", "pay123456");
        }
        account.realName = "李四";
        account.idCard = "110101199001011234";
        GameActivity game = Host.startGame();
        assertTrue(Host.runUntil(() -> PaySteps.fragment(game, "TwAgreementDialog") != null, 15000));
        ((AgreementDialog) PaySteps.fragment(game, "TwAgreementDialog")).acceptButton.performClick();
        // Waits for the login switch request, so the login below starts only after the SDK has
        // made that request.
        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/ly/login_switch").isEmpty(), 15000));

        ControlCenter.getInstance().login(game, "nophone01", "pay123456", true, TwBaseInfo.gChannelId);

        assertTrue(Host.runUntil(() -> tips(game) != null, 15000));
        assertTrue(((TextView) PaySteps.view(tips(game), "eltator_tv_dialog_content")).getText().toString().contains("nophone01 尚未绑定手机"));
        assertEquals("立即绑定", ((TextView) PaySteps.view(tips(game), "eltator_tv_dialog_bind_phone")).getText().toString());
        PaySteps.view(tips(game), "eltator_iv_close").performClick();
        assertTrue(Host.runUntil(() -> tips(game) == null, 5000));
        // Counts the checks after the first reminder is closed. The wait below needs a count above
        // this one, so only a check made after the payment starts satisfies it.
        int checks = StubServer.requests("/v2022/user/check_bind_phone").size();

        SDKPlugin.getInstance().getPay().pay(PaySteps.params("cp8001", 6));

        assertTrue(Host.runUntil(() -> tips(game) != null && StubServer.requests("/v2022/user/check_bind_phone").size() > checks, 15000));
        // The first recorded switch request must carry the logged-in session id as its token.
        assertEquals(TwBaseInfo.gSessionObj.getSessionid(), StubServer.requests("/v2022/user/bind_phone_switch").get(0).param("token"));
    }
}
