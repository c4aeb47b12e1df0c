/*
 * Opens the cashier and checks that the pay switch request sent channel id 1 and that the order
 * came from /v2022/pay/create. It then checks that the marquee answer filled the notice and that
 * the pay-type answer made both payment rows visible.
 */
package com.eltator.pay;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The pay switch chooses the order, the pay-method list and the marquee fill the cashier.
 */
@RunWith(RobolectricTestRunner.class)
public class PayConfigTest {

    @Test
    public void theCashierShowsTheServersNoticeAndPayMethods() {
        GameActivity game = PaySteps.loggedInGame();
        Fragment cashier = PaySteps.payAndOpenCashier(game, PaySteps.params("cp6001", 6));

        assertEquals("1", StubServer.requests("/v2022/ly/pay_switch").get(0).param("channel_id"));
        assertFalse(StubServer.requests("/v2022/pay/create").isEmpty());
        assertTrue(Host.runUntil(() -> PaySteps.view(cashier, "eltator_ll_notify").getVisibility() == View.VISIBLE, 15000));
        String notice = ((TextView) PaySteps.view(cashier, "eltator_tv_notify")).getText().toString();
        // The displayed notice only has to be a substring of the marquee answer, so the test does
        // not depend on how the text is framed.
        assertTrue(StubServer.requests("do:getMarquee").get(0).answer().contains(notice));
        // The payment rows are checked only after the pay-type request has been recorded.
        assertTrue(Host.runUntil(() -> !StubServer.requests("do:retPayType").isEmpty(), 15000));
        assertEquals(View.VISIBLE, PaySteps.view(cashier, "eltator_ll_zfbpay").getVisibility());
        assertEquals(View.VISIBLE, PaySteps.view(cashier, "eltator_ll_wxpay").getVisibility());
    }
}
