/*
 * Pays one 6-yuan order for the logged-in player, then opens the record screens against StubServer
 * and checks the total text and the single list row. Choosing a month in the date picker must send
 * a second /v2022/pay/records request whose bounds are the epoch seconds of that month's first
 * moment and the next month's first moment, in local time. monthStart computes the expected values
 * the same way. gameWithAPaidOrder runs first in both screen tests, so the server holds exactly
 * one paid order from this month. The last test checks the decimal values a NumberWheelView lists
 * for a range.
 */
package com.eltator.pay;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.internal.usercenter.eltator.RechargeRecordFragment;
import com.eltator.gamesdk.proguard.PayRecordDialog;
import com.eltator.stub.server.PayApi;
import com.eltator.stub.server.StubRequest;
import com.eltator.stub.server.StubServer;
import com.eltator.ui.DatePickerDialog;
import com.eltator.ui.NumberWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The month's payments and total from the server; the month picker changes the month.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeRecordTest {

    /** A paid order of 6 yuan for the logged-in player. */
    private static GameActivity gameWithAPaidOrder() {
        GameActivity game = PaySteps.loggedInGame();
        // The order is placed through the cashier and only then marked paid on the server, so the
        // record queries that follow have one paid row to return.
        PaySteps.payAndOpenCashier(game, PaySteps.params("cp7001", 6));
        PayApi.markPaid("cp7001");
        return game;
    }

    /**
     * Returns local-time epoch seconds at midnight on day 1 of a 1-based month. clear() drops the
     * leftover fields of the current time, such as milliseconds, and month - 1 turns the month
     * into Calendar's 0-based form. Calendar is lenient by default, so monthStart(y, 13) equals
     * monthStart(y + 1, 1).
     */
    private static long monthStart(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1, 0, 0, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    @Test
    public void theRecordPageShowsThisMonthAndThePickedMonthAsksForThatWholeMonth() {
        GameActivity game = gameWithAPaidOrder();
        RechargeRecordFragment page = new RechargeRecordFragment();
        // commitNow adds the page synchronously, so its view exists before the polls below look up
        // its TextView and ListView.
        game.getFragmentManager().beginTransaction().add(android.R.id.content, page, "records").commitNow();

        // The page loads asynchronously, so the total text is polled for up to 15 s. The list
        // count is read only after that: one paid order gives a total of 6 and one row.
        assertTrue(Host.runUntil(() -> ((TextView) PaySteps.view(page, "eltator_tv_all_price")).getText().toString().equals("累计充值 ¥6"), 15000));
        assertEquals(1, ((ListView) PaySteps.view(page, "eltator_list_view")).getAdapter().getCount());
        Calendar now = Calendar.getInstance();
        StubRequest first = StubServer.requests("/v2022/pay/records").get(0);
        // The first records request is the page's initial load, and its start_time must be the
        // start of the current month. Calendar.MONTH is 0-based, so + 1 converts it for
        // monthStart.
        assertEquals(monthStart(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1) + "", first.param("start_time"));

        PaySteps.view(page, "eltator_ll_date").performClick();
        assertTrue(Host.runUntil(() -> PaySteps.fragment(game, "TwDatePickerDialog") != null, 5000));
        DatePickerDialog picker = (DatePickerDialog) PaySteps.fragment(game, "TwDatePickerDialog");
        // The year wheel's maximum is taken to be the current year, so max - 1 picks last year.
        // The expected start_time and date label show that month wheel value 1 means February.
        picker.yearWheel.setValue(picker.yearWheel.getMaxValue() - 1);
        picker.monthWheel.setValue(1);
        picker.okView.performClick();

        // Confirming sends a second request covering February of last year, up to the start of
        // March. The order was paid this month, so the list comes back empty and the no-data tip
        // shows.
        assertTrue(Host.runUntil(() -> StubServer.requests("/v2022/pay/records").size() == 2, 15000));
        StubRequest second = StubServer.requests("/v2022/pay/records").get(1);
        int year = now.get(Calendar.YEAR) - 1;
        assertEquals(monthStart(year, 2) + "", second.param("start_time"));
        assertEquals(monthStart(year, 3) + "", second.param("end_time"));
        assertTrue(Host.runUntil(() -> ((TextView) PaySteps.view(page, "eltator_tv_nodata_tips")).getVisibility() == View.VISIBLE, 15000));
        assertEquals(year + "年2月", ((TextView) PaySteps.view(page, "eltator_tv_date")).getText().toString());
    }

    @Test
    public void thePayRecordDialogQueriesTheMonthAndItsPickerQueriesAgain() {
        GameActivity game = gameWithAPaidOrder();
        PayRecordDialog dialog = new PayRecordDialog();
        // The dialog sends its own records request when shown. The test waits on the row count,
        // then reads the total once.
        dialog.show(game, "twPayRecordDialog");

        assertTrue(Host.runUntil(() -> ((ListView) PaySteps.view(dialog, "eltator_lv_pay_record")).getAdapter().getCount() == 1, 15000));
        assertEquals("累计充值 ¥6", ((TextView) PaySteps.view(dialog, "eltator_pay_record_money")).getText().toString());

        PaySteps.view(dialog, "eltator_img_select").performClick();
        assertTrue(Host.runUntil(() -> PaySteps.fragment(game, "TwSelectPayRecordDialog") != null, 5000));
        DatePickerDialog picker = (DatePickerDialog) PaySteps.fragment(game, "TwSelectPayRecordDialog");
        // Month wheel value 0 is January, and the year wheel keeps its default. The check below
        // expects the second request to start in January of the current year.
        picker.monthWheel.setValue(0);
        picker.okView.performClick();

        assertTrue(Host.runUntil(() -> StubServer.requests("/v2022/pay/records").size() == 2, 15000));
        List<StubRequest> records = StubServer.requests("/v2022/pay/records");
        assertEquals(monthStart(Calendar.getInstance().get(Calendar.YEAR), 1) + "", records.get(1).param("start_time"));
    }

    /** A number wheel counts decimal steps up to its end: 0 to 1 by 0.1 ends at 1.0. */
    @Test
    public void aNumberWheelCountsDecimalStepsUpToItsEnd() {
        // Steps of 0.1 from 0 to 1 give 11 values, with both ends included. 0.1f is not exact in
        // binary, so the expected strings also pin that each value is shown rounded to one
        // decimal.
        NumberWheelView wheel = new NumberWheelView(RuntimeEnvironment.getApplication());
        wheel.setRange(0f, 1f, 0.1f);
        assertEquals("[0.0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0]", Arrays.toString(wheel.getDisplayedValues()));
    }
}
