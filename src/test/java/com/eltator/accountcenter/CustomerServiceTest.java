/*
 * Tests the centre's customer-service entry and its link buttons. Each tap on an entry should
 * start an activity. The test reads the intents in order from the game's queue of started
 * activities, and checks the action and the url each one carries. A second test swaps the answer
 * to do:getGameCss for one without data. The contact dialog must then hide its contact area and
 * refuse the call with a toast. The route is restored in finally.
 */
package com.eltator.accountcenter;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.proguard.ContactCustomerDialog;
import com.eltator.gamesdk.proguard.UserCenterDialog;
import com.eltator.stub.server.Route;
import com.eltator.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Customer service with the server's contact data, and the site, forum and trading-centre
 * pages (the event page: AccountCentreTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void customerServiceDialsTheServersNumberAndTheSiteForumAndTradingCentreOpenTheirPages() {
        // The account must exist before loggedInGame logs in with the same name and password.
        CentreSteps.account("kefu0001", "pass123456");
        GameActivity game = CentreSteps.loggedInGame("kefu0001", "pass123456");
        UserCenterDialog centre = CentreSteps.openCentre(game);

        CentreSteps.view(centre, "eltator_tv_customer_service").performClick();
        ContactCustomerDialog contact = CentreSteps.shown(game, "twContactCustomerServicesDialog");
        View phone = CentreSteps.view(contact, "eltator_tv_call_phone");
        assertEquals(View.VISIBLE, phone.getVisibility());
        // The call row is shown only when the server's contact data has a number, so it is checked
        // visible before the tap.
        phone.performClick();
        // getNextStartedActivity removes the intent it returns, so each later read gets the next
        // page the centre opened.
        Intent dial = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        CentreSteps.view(contact, "eltator_iv_close_dia").performClick();

        CentreSteps.view(centre, "eltator_tv_official_website").performClick();
        String site = shadowOf(game).getNextStartedActivity().getStringExtra("url");
        // Only the ends of the site url are checked, because the session id between them changes
        // with each login.
        assertTrue(site, site.startsWith("https://www.game-portal.example/api/hdlogin/sdk_android.php?phpsessid=") && site.endsWith("&url=http://m.game-portal.example/wap/"));
        CentreSteps.view(centre, "eltator_tv_forum").performClick();
        assertEquals("https://m.game-portal.example/club/", shadowOf(game).getNextStartedActivity().getStringExtra("url"));

        LinearLayout firstRow = CentreSteps.view(centre, "linear_menu_1");
        // The trading centre has no id of its own here; it is the last child of the first menu
        // row, and its label confirms the match.
        TextView trading = (TextView) firstRow.getChildAt(firstRow.getChildCount() - 1);
        assertEquals("交易中心", trading.getText().toString());
        trading.performClick();
        // The page carries the game id that StubServer reports, added to the query.
        assertEquals("https://www.gamesdk.example/trade/?game_id=" + StubServer.gameId(), shadowOf(game).getNextStartedActivity().getStringExtra("url"));
    }

    /** The contact settings come back without their data: the centre and the contact dialog stay up, and a tap finds no number. */
    @Test
    public void contactSettingsWithoutDataLeaveTheCentreAndTheContactDialogUp() {
        CentreSteps.account("kefu0002", "pass123456");
        GameActivity game = CentreSteps.loggedInGame("kefu0002", "pass123456");
        // route installs a handler that answers with no data and returns the one it replaced,
        // which the finally block puts back.
        Route css = StubServer.route("do:getGameCss", r -> StubServer.v1(null));
        try {
            UserCenterDialog centre = CentreSteps.openCentre(game);
            CentreSteps.view(centre, "eltator_tv_customer_service").performClick();
            ContactCustomerDialog contact = CentreSteps.shown(game, "twContactCustomerServicesDialog");
            // The contact area goes GONE once the empty answer has been handled, so the test waits
            // for that.
            assertTrue(Host.runUntil(() -> CentreSteps.view(contact, "eltator_ll_contact_customer").getVisibility() == View.GONE, CentreSteps.WAIT));
            CentreSteps.view(contact, "eltator_tv_call_phone").performClick();
            // With no data, the tap gives the data-error toast instead of starting a dial intent.
            assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the normal css answer even when an assertion above fails, so later tests
            // see the server's contact data.
            StubServer.route("do:getGameCss", css);
        }
    }
}
