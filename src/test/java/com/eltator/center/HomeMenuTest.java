/*
 * Walks the home menu's tabs for one logged-in player. The account tab shows points and VIP text,
 * the announcement tab lists items that each open a WebFragment, and the customer-service tab
 * opens the online service in TwCommonWebActivity. The server-driven menu list has three items:
 * index 1 opens in the menu, and index 2 asks first through ThirdTipsDialog. Web pages are told
 * apart by the address stored in their arguments.
 */
package com.eltator.center;

import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountFragment;
import com.eltator.gamesdk.internal.usercenter.eltator.AnnouncementFragment;
import com.eltator.stub.server.CenterApi;
import com.eltator.ui.HomeMenuDialog;
import com.eltator.ui.ServerFragment;
import com.eltator.ui.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home menu's account tab (name, points and VIP progress from the server), the
 * announcement tab (the server's list; an item opens its page), the customer-service tab and the
 * server's web menu items.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    private static Fragment content(HomeMenuDialog menu) {
        return CenterSteps.content(menu);
    }

    private static String url(Fragment page) {
        // A WebFragment carries its address in its arguments under URL_KEY.
        return page.getArguments().getString(WebFragment.URL_KEY);
    }

    @Test
    public void theTabsAndTheWebMenuShowTheServersPages() {
        CenterSteps.account("menu01", "menu123456");
        // The 150 points are read back on the account tab, together with the VIP level and
        // progress text shown for them.
        CenterApi.addPoints("menu01", 150);
        GameActivity game = CenterSteps.loggedInGame("menu01", "menu123456");
        HomeMenuDialog menu = CenterSteps.openHomeMenu(game);

        assertEquals("menu01", menu.userNameView.getText().toString());
        AccountFragment account = CenterSteps.accountPage(menu);
        // The points arrive after the page is shown, so the text is polled.
        assertTrue(Host.runUntil(() -> "150".equals(((TextView) CenterSteps.view(account, "eltator_tv_integral")).getText().toString()), CenterSteps.WAIT));
        assertEquals("当前等级VIP1", ((TextView) CenterSteps.view(account, "eltator_tv_vip")).getText().toString());
        assertEquals("还差350成长值可升级到VIP2", ((TextView) CenterSteps.view(account, "eltator_tv_progress")).getText().toString());

        menu.announcementRadio.performClick();
        AnnouncementFragment notices = CenterSteps.page(menu, AnnouncementFragment.class);
        ListView list = CenterSteps.view(notices, "eltator_list_view_announcement");
        // The stub lists two announcements; clicking the first opens a page whose address names
        // notice1.
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 2, CenterSteps.WAIT));
        list.performItemClick(null, 0, 0);
        assertTrue(url(CenterSteps.page(menu, WebFragment.class)).contains("name=notice1"));

        menu.serverRadio.performClick();
        ServerFragment service = CenterSteps.page(menu, ServerFragment.class);
        assertEquals(View.VISIBLE, CenterSteps.view(service, "eltator_rl_phone_service").getVisibility());
        CenterSteps.view(service, "eltator_rl_online_service").performClick();
        Intent online = shadowOf(game).getNextStartedActivity();
        // The captured intent is started as a real activity so its WebView loads and the address
        // can be checked.
        TwCommonWebActivity web = Robolectric.buildActivity(TwCommonWebActivity.class, online).setup().get();
        WebView webView = web.findViewById(web.getResources().getIdentifier("eltator_webview", "id", web.getPackageName()));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("/kefu/"));

        ListView items = (ListView) menu.menuListView;
        // The menu items come from the server; the list must reach three entries before they are
        // clicked.
        assertTrue(Host.runUntil(() -> items.getAdapter().getCount() == 3, CenterSteps.WAIT));
        items.performItemClick(null, 1, 1);
        assertTrue(url(CenterSteps.page(menu, WebFragment.class)).contains("name=gift"));

        items.performItemClick(null, 2, 2);
        // The third item first opens ThirdTipsDialog; the page opens only after its right-hand
        // button is tapped.
        assertTrue(Host.runUntil(() -> CenterSteps.fragment(game, "ThirdTipsDialog") != null
                && CenterSteps.fragment(game, "ThirdTipsDialog").getView() != null, CenterSteps.WAIT));
        CenterSteps.view(CenterSteps.fragment(game, "ThirdTipsDialog"), "eltator_tv_dialog_right").performClick();
        // The forum page appears after the dialog is confirmed, so the current page's address is
        // polled.
        assertTrue(Host.runUntil(() -> url(content(menu)).contains("name=forum"), CenterSteps.WAIT));
    }
}
