/*
 * Reads the SDK's order database directly to check two things for a WeChat payment. While the
 * payment is pending, its pay params are kept. Once the poll finds the order paid, the row is
 * gone. kept opens the database read-only on each call and closes it, so every check sees the
 * current rows.
 */
package com.eltator.pay;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.stub.server.PayApi;
import com.eltator.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order is kept on the device while its payment runs, and deleted when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStoreTest {

    /** The pay params kept for the order, or null. */
    private static String kept(GameActivity game, String orderId) {
        // The database is opened on each call and closed in finally, so each lookup sees whatever
        // the SDK has written since the last one.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(game.getDatabasePath("eltator_order.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT pay_params FROM pay_order WHERE order_id = ?", new String[]{orderId})) {
            // With no matching row the method returns null, which the last assertion uses to
            // detect the deletion.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void aWechatPaymentKeepsItsOrderUntilItIsPaid() {
        GameActivity game = PaySteps.loggedInGame();
        Fragment cashier = PaySteps.payAndOpenCashier(game, PaySteps.params("cp3001", 12));

        PaySteps.view(cashier, "eltator_ll_wxpay").performClick();

        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/pay/update_channel").isEmpty(), 15000));
        assertEquals("wxQr", StubServer.requests("/v2022/pay/update_channel").get(0).param("pay_type"));
        // The stored JSON must name the chosen channel as "paymentChannel":"wx". A contains check
        // avoids depending on the field order.
        assertTrue(kept(game, "cp3001").contains("\"paymentChannel\":\"wx\""));

        PayApi.markPaid("cp3001");
        // Five seconds of looper time let the delayed poll run and see the paid mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onResult 10 pay success"), 15000));
        assertEquals(null, kept(game, "cp3001"));
    }
}
