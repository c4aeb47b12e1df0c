/*
 * Robolectric test that logs a stub account in, submits a role, opens the user centre, and checks
 * what the centre shows and where its envelope leads. CentreSteps sets up the account and the
 * game, and StubServer supplies the game id that the event URL must carry.
 */
package com.eltator.accountcenter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.proguard.UserCenterDialog;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game opens the account centre: the player id, the menu and the event envelope, whose
 * page opens with the player's role.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    @Test
    public void theCentreShowsThePlayerIdAndItsEnvelopeOpensTheEventWithTheRole() {
        CentreSteps.account("centre01", "pass123456");
        GameActivity game = CentreSteps.loggedInGame("centre01", "pass123456");
        TWUserExtraData role = new TWUserExtraData();
        // The role must be submitted before the centre opens, since the envelope URL checked below
        // carries its name and server.
        role.setDataType(3);
        role.setRoleID("r-9");
        role.setRoleName("剑客");
        role.setServerID("s1");
        role.setServerName("一区");
        SDKPlugin.getInstance().getUser().submitExtraData(role);

        UserCenterDialog centre = CentreSteps.openCentre(game);

        // The label is built from the session uid, so the expected id is read from TwBaseInfo
        // instead of being fixed.
        assertEquals("玩家ID：" + TwBaseInfo.gSessionObj.getUid(), ((TextView) CentreSteps.view(centre, "eltator_tv_user_account")).getText().toString());
        View envelope = CentreSteps.view(centre, "eltator_iv_envelope");
        assertEquals(View.VISIBLE, envelope.getVisibility());
        envelope.performClick();
        // getNextStartedActivity returns the intent the click recorded; Robolectric does not
        // actually start the web activity.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(TwCommonWebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith("https://sdkapi.gamehost.example/v2022/game/event/page?token="));
        // The role name is checked percent-encoded as UTF-8, so a raw or differently encoded name
        // fails.
        assertTrue(url, url.contains("&role_name=%E5%89%91%E5%AE%A2") && url.contains("&server_id=s1") && url.contains("&game_id=" + StubServer.gameId()));
    }
}
