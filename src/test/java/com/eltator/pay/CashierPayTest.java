/*
 * Drives the cashier dialog through each payment button. Each test checks the channel update sent
 * to the stub server and the result strings the example game records. Every test starts from a
 * freshly logged-in game and a cashier opened for its own order id, so recorded requests and
 * results can be matched to that order. Installing a package in the shadow package manager decides
 * the cashier's path. Without the app it shows a QR code and polls. With the app it hands off to
 * that app or to a pay page.
 */
package com.eltator.pay;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.stub.server.PayApi;
import com.eltator.stub.server.StubRequest;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying in the cashier asks the server for the payment and starts it; the result reaches
 * the game's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierPayTest {

    @Test
    public void alipayWithoutTheAppShowsTheQrCodeAndThePollFindsTheOrderPaid() {
        GameActivity game = PaySteps.loggedInGame();
        // The order id cp2001 links the channel request, the paid mark and the deleted-order
        // result checked below.
        Fragment cashier = PaySteps.payAndOpenCashier(game, PaySteps.params("cp2001", 6));

        PaySteps.view(cashier, "eltator_ll_zfbpay").performClick();

        assertTrue(Host.runUntil(() -> PaySteps.view(cashier, "eltator_ll_qr").getVisibility() == View.VISIBLE, 15000));
        StubRequest request = StubServer.requests("/v2022/pay/update_channel").get(0);
        assertEquals("aliQr", request.param("pay_type"));
        assertEquals("cp2001", request.param("order_id"));
        assertEquals(StubStore.account(PaySteps.UNAME).uid, request.param("user_id"));
        assertEquals(PaySteps.UNAME, request.param("user_name"));
        // Before the stub marks the order paid, no success may be reported; otherwise the channel
        // request alone would be taken as payment.
        assertFalse(GameActivity.results.contains("onResult 10 pay success"));

        PayApi.markPaid("cp2001");
        // Moves the main looper clock forward by five seconds, so main-thread tasks scheduled
        // within that time, such as a delayed poll, run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onResult 10 pay success"), 15000));
        assertTrue(GameActivity.results.contains("deleteDatabaseOrder cp2001"));
        // The cashier dialog must be gone once the paid result has reached the game.
        assertTrue(Host.runUntil(() -> PaySteps.fragment(game, "twPayDialog") == null, 5000));
    }

    @Test
    public void alipayWithTheAppGoesThroughTheAlipayWrapperAndItsCancelReachesTheGame() {
        GameActivity game = PaySteps.loggedInGame();
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Registering the package makes the cashier treat the app as installed. This switches
        // pay_type from aliQr to alipay_aop, as asserted below.
        shadowOf(game.getPackageManager()).installPackage(alipay);
        Fragment cashier = PaySteps.payAndOpenCashier(game, PaySteps.params("cp2002", 6));

        PaySteps.view(cashier, "eltator_ll_zfbpay").performClick();

        // The order is never marked paid here, and the wrapper's outcome is expected to reach the
        // game as code 33, pay cancel.
        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onResult 33 pay cancel"), 15000));
        assertEquals("alipay_aop", StubServer.requests("/v2022/pay/update_channel").get(0).param("pay_type"));
        assertTrue(Host.runUntil(() -> PaySteps.fragment(game, "twPayDialog") == null, 5000));
    }

    @Test
    public void wechatWithTheAppOpensItsPayPageAndTheReturnAsksTheServer() {
        GameActivity game = PaySteps.loggedInGame();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wechat);
        Fragment cashier = PaySteps.payAndOpenCashier(game, PaySteps.params("cp2004", 6));

        PaySteps.view(cashier, "eltator_ll_wxpay").performClick();

        // With the app present, the cashier starts an activity for result instead of showing a QR
        // code. The test waits for that start before taking its intent.
        assertTrue(Host.runUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null, 15000));
        Intent payPage = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("wap_xw", StubServer.requests("/v2022/pay/update_channel").get(0).param("pay_type"));
        assertEquals(Intent.ACTION_VIEW, payPage.getAction());
        // The page URL ends with the wap path and the order id, for example
        // /v2022/pay/wap?order_id=cp2004.
        assertTrue(payPage.getDataString().endsWith("/v2022/pay/wap?order_id=cp2004"));

        PayApi.markPaid("cp2004");
        // Returning RESULT_OK through the shadow makes the cashier ask the server about the order.
        // Marking the order paid first means that query finds it paid.
        shadowOf(game).receiveResult(payPage, Activity.RESULT_OK, null);

        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onResult 10 pay success"), 15000));
    }

    @Test
    public void closingTheCashierGivesPayCancel() {
        GameActivity game = PaySteps.loggedInGame();
        Fragment cashier = PaySteps.payAndOpenCashier(game, PaySteps.params("cp2003", 6));

        PaySteps.view(cashier, "eltator_iv_close_dia").performClick();

        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onResult 33 pay cancel"), 5000));
        // Closing before choosing a method must send no channel update.
        assertTrue(StubServer.requests("/v2022/pay/update_channel").isEmpty());
    }
}
