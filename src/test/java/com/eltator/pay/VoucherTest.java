/*
 * Gives the player one voucher whose row shows a price of 5, and opens the cashier for order
 * cp5001 at 30. The test picks the voucher in the coupon dialog the cashier opens by itself, then
 * pays with the wxpay row. The update_channel request for that order must carry the voucher's
 * code, and the server's answer must hold an amount of 25, which is 30 minus 5. payment matches
 * requests by order_id rather than by position.
 */
package com.eltator.pay;

import android.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.stub.server.PayApi;
import com.eltator.stub.server.StubRequest;
import com.eltator.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The order's vouchers to pick from, and the picked one sent with the payment.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    @Test
    public void thePickedVoucherGoesWithThePayment() {
        GameActivity game = PaySteps.loggedInGame();
        String code = PayApi.giveVoucher(PaySteps.UNAME, 5, 30, "新人代金券");
        Fragment cashier = PaySteps.payAndOpenCashier(game, PaySteps.params("cp5001", 30));
        // No click opens the coupon dialog; the cashier shows it, and the test only waits for it.
        assertTrue(Host.runUntil(() -> PaySteps.fragment(game, "twCouponDialog") != null, 5000));
        Fragment coupons = PaySteps.fragment(game, "twCouponDialog");
        ListView list = (ListView) PaySteps.view(coupons, "eltator_lv_coupon");
        assertEquals(1, list.getAdapter().getCount());
        // The row is built straight from the adapter, so its child views can be found and clicked
        // without relying on the ListView's own layout. The ids are looked up by name in the
        // game's package.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("5", ((TextView) row.findViewById(row.getResources().getIdentifier("tv_coupon_price", "id", game.getPackageName()))).getText().toString());

        row.findViewById(row.getResources().getIdentifier("eltator_item_ll", "id", game.getPackageName())).performClick();
        // Clicking the row closes the coupon dialog. The test pays only after the dialog is gone,
        // so the pick has been taken before wxpay is pressed.
        assertTrue(Host.runUntil(() -> PaySteps.fragment(game, "twCouponDialog") == null, 5000));
        PaySteps.view(cashier, "eltator_ll_wxpay").performClick();

        assertTrue(Host.runUntil(() -> payment("cp5001") != null, 15000));
        assertEquals(code, payment("cp5001").param("code"));
        assertTrue(payment("cp5001").answer().contains("\"amount\":25"));
    }

    /** This order's payment request (a request of an earlier test may still come in late). */
    private static StubRequest payment(String orderId) {
        // Returns the first update_channel request whose order_id matches, or null while none has
        // arrived. The null is what the 15 s wait polls on.
        for (StubRequest request : StubServer.requests("/v2022/pay/update_channel")) {
            if (orderId.equals(request.param("order_id"))) {
                return request;
            }
        }
        return null;
    }
}
