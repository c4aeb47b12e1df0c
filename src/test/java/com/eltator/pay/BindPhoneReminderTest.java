package com.eltator.pay;

import android.app.Fragment;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.net.model.TwUser;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 8: the bind-phone reminder before a recharge, where the server switches it on.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneReminderTest {

    @After
    public void forgetTheUser() {
        TWSDK.getInstance().setUser(null);
    }

    @Test
    public void aPlayerWithoutPhoneIsRemindedBeforeTheRecharge() {
        GameActivity game = PaySteps.loggedInGame();
        StubStore.account(PaySteps.UNAME).phone = "";
        // the SDK's user after the login (its token is the session)
        TwUser user = new TwUser();
        user.setToken(TwBaseInfo.gSessionObj.getSessionid());
        TWSDK.getInstance().setUser(user);

        SDKPlugin.getInstance().getPay().pay(PaySteps.params("cp8001", 6));

        assertTrue(Host.runUntil(() -> PaySteps.fragment(game, "twBindPhoneTipsDialog") != null
                && PaySteps.fragment(game, "twBindPhoneTipsDialog").getView() != null, 15000));
        assertEquals(TwBaseInfo.gSessionObj.getSessionid(), StubServer.requests("/v2022/user/bind_phone_switch").get(0).param("token"));
        Fragment tips = PaySteps.fragment(game, "twBindPhoneTipsDialog");
        assertTrue(((TextView) PaySteps.view(tips, "eltator_tv_dialog_content")).getText().toString().contains("尚未绑定手机"));
        assertEquals("立即绑定", ((TextView) PaySteps.view(tips, "eltator_tv_dialog_bind_phone")).getText().toString());
        assertNotNull(PaySteps.fragment(game, "twPayDialog"));
    }
}
