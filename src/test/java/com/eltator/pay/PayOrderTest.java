/*
 * Covers the order step of a payment. A normal player's order goes to /v2022/pay/create, and its
 * extension JSON fills the cashier. A player on channel 5 goes through the channel order request
 * instead. An account without a real name gets the limit dialog. A price of zero is refused and
 * the game gets pay fail.
 */
package com.eltator.pay;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.stub.server.StubRequest;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The game pays; the order is made on the server and the cashier shows it, or the limit
 * dialog shows, or the game gets the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

    private static String text(Fragment cashier, String id) {
        return ((TextView) PaySteps.view(cashier, id)).getText().toString();
    }

    @Test
    public void theGamesPaymentMakesTheOrderAndTheCashierShowsProductPriceAndDiscount() {
        GameActivity game = PaySteps.loggedInGame();
        TWPayParams params = PaySteps.params("cp1001", 6);
        // This extension replaces the default one from PaySteps.params and adds a discount. The
        // cashier must show after_discount_money (¥5.4) as the price instead of body_block (¥6),
        // and the label 9折 must be visible.
        params.setExtension("{\"title_block\":\"钻石商城\",\"body_block\":\"¥6\",\"desc_block\":\"60钻石\","
                + "\"has_discount\":1,\"discount_label\":\"9折\",\"after_discount_money\":\"¥5.4\"}");

        Fragment cashier = PaySteps.payAndOpenCashier(game, params);

        StubRequest create = StubServer.requests("/v2022/pay/create").get(0);
        assertEquals("cp1001", create.param("cp_order_id"));
        assertEquals(PaySteps.UNAME, create.param("user_name"));
        assertEquals(StubStore.account(PaySteps.UNAME).uid, create.param("user_id"));
        // money is sent as the plain price, "6" for a price of 6.
        assertEquals("6", create.param("money"));
        assertEquals("钻石商城", text(cashier, "eltator_tv_service_name"));
        assertEquals("¥5.4", text(cashier, "eltator_tv_price"));
        assertEquals("60钻石", text(cashier, "eltator_tv_game_hint"));
        assertEquals("9折", text(cashier, "eltator_tv_price_discount"));
        assertEquals(View.VISIBLE, PaySteps.view(cashier, "eltator_tv_price_discount").getVisibility());
    }

    @Test
    public void aChannelPlayersOrderIsMadeByTheChannelOrderRequest() {
        GameActivity game = PaySteps.loggedInGame();
        // gChannelId is a static shared across tests, so finally restores "1" even if the cashier
        // never opens. PayConfigTest expects "1" in channel_id.
        TwBaseInfo.gChannelId = "5";
        try {
            PaySteps.payAndOpenCashier(game, PaySteps.params("cp1004", 6));
        } finally {
            TwBaseInfo.gChannelId = "1";
        }

        assertTrue(StubServer.requests("/v2022/pay/create").isEmpty());
        StubRequest order = StubServer.requests("/v2022/ly/sy_make_order").get(0);
        assertEquals(PaySteps.UNAME, order.param("user_name"));
        assertEquals(StubStore.account(PaySteps.UNAME).uid, order.param("user_id"));
        // On the channel path the session id is sent as openid.
        assertEquals(TwBaseInfo.gSessionObj.getSessionid(), order.param("openid"));
    }

    @Test
    public void anAccountWithoutRealNameGetsTheLimitDialogInsteadOfTheCashier() {
        GameActivity game = PaySteps.loggedInGame();
        // The real name is blanked after login, so it takes effect when the payment checks it. The
        // test expects the limit dialog and no cashier.
        StubStore.account(PaySteps.UNAME).realName = "";

        SDKPlugin.getInstance().getPay().pay(PaySteps.params("cp1002", 6));

        assertTrue(Host.runUntil(() -> PaySteps.fragment(game, "antiOauthNoticeDialog") != null, 15000));
        assertNull(PaySteps.fragment(game, "twPayDialog"));
    }

    @Test
    public void aRefusedOrderGivesTheGamePayFail() {
        GameActivity game = PaySteps.loggedInGame();

        // With a price of 0, the stub answers create with an error message, and the game must get
        // code 11 with no cashier opened.
        SDKPlugin.getInstance().getPay().pay(PaySteps.params("cp1003", 0));

        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onResult 11 pay fail"), 15000));
        assertTrue(StubServer.requests("/v2022/pay/create").get(0).answer().contains("充值金额错误"));
        assertNull(PaySteps.fragment(game, "twPayDialog"));
    }
}
