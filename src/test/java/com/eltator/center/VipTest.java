/*
 * Checks the VIP member page reached from the account page of the user centre, using points added
 * through CenterApi and the vip_rights route of StubServer. The first test walks from the points
 * on the account page to the level line, then the rights grid with its locked and unlocked cells,
 * then a cell's explanation popup and finally the rule page. The second test swaps the rights
 * route for an answer without a description and restores it afterwards. explainPopup reads the
 * page's private popup field by reflection, since the test has no other handle on it.
 */
package com.eltator.center;

import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountFragment;
import com.eltator.gamesdk.internal.usercenter.eltator.VipMemberFragment;
import com.eltator.stub.server.CenterApi;
import com.eltator.stub.server.Route;
import com.eltator.stub.server.StubServer;
import com.eltator.ui.HomeMenuDialog;
import com.eltator.ui.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The VIP page shows the player's level and the server's rights grid (unlocked up to the
 * level); a cell shows its description; the rule link opens the rule page.
 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * Reflection ties this helper to the field name explainPopup in VipMemberFragment; if that
     * field is renamed, getDeclaredField throws NoSuchFieldException and both tests fail.
     */
    private static PopupWindow explainPopup(VipMemberFragment vip) throws Exception {
        java.lang.reflect.Field field = VipMemberFragment.class.getDeclaredField("explainPopup");
        field.setAccessible(true);
        return (PopupWindow) field.get(vip);
    }

    @Test
    public void theVipPageShowsTheRightsGridAndACellsDescription() throws Exception {
        CenterSteps.account("vip001", "vip1234567");
        // Six hundred points give the level shown below as VIP2, so the grid marks the second cell
        // unlocked and the third as unlocked at VIP3.
        CenterApi.addPoints("vip001", 600);
        GameActivity game = CenterSteps.loggedInGame("vip001", "vip1234567");
        HomeMenuDialog menu = CenterSteps.openHomeMenu(game);
        AccountFragment account = CenterSteps.accountPage(menu);
        // The points field fills asynchronously, so the test waits for it to read 600 before
        // leaving the account page.
        assertTrue(Host.runUntil(() -> "600".equals(((TextView) CenterSteps.view(account, "eltator_tv_integral")).getText().toString()), CenterSteps.WAIT));

        CenterSteps.view(account, "eltator_tv_check_equity").performClick();
        VipMemberFragment vip = CenterSteps.page(menu, VipMemberFragment.class);
        assertEquals("当前等级VIP2", ((TextView) CenterSteps.view(vip, "eltator_tv_vip")).getText().toString());
        GridView grid = CenterSteps.view(vip, "eltator_grid_view_vip_rights");
        // The server's rights list has four entries; the child-count check waits until the grid
        // has laid out cells that can be read.
        assertTrue(Host.runUntil(() -> grid.getAdapter().getCount() == 4 && grid.getChildCount() > 0, CenterSteps.WAIT));
        // Child index 1 is the second right, unlocked at the player's level; index 2 is the third,
        // still locked and labelled with the level that unlocks it.
        assertEquals("已解锁", ((TextView) CenterSteps.view(grid.getChildAt(1), "eltator_tv_status")).getText().toString());
        assertEquals("VIP3解锁", ((TextView) CenterSteps.view(grid.getChildAt(2), "eltator_tv_status")).getText().toString());

        View cell = grid.getChildAt(0);
        // Clicking a cell shows the explanation popup with that right's description; it is
        // dismissed before the next click so it does not stay on screen.
        grid.performItemClick(cell, 0, 0);
        PopupWindow popup = explainPopup(vip);
        assertTrue(popup.isShowing());
        assertEquals("一对一专属客服，优先处理您的问题。",
                ((TextView) CenterSteps.view(popup.getContentView(), "eltator_tv_explain")).getText().toString());
        popup.dismiss();

        CenterSteps.view(vip, "eltator_tv_vip_rule").performClick();
        WebFragment rule = CenterSteps.page(menu, WebFragment.class);
        // The rule page is a WebFragment whose URL argument names the vip_rule page.
        assertTrue(rule.getArguments().getString(WebFragment.URL_KEY).contains("name=vip_rule"));
    }

    /** A right that the server sends without a description opens an empty explanation. */
    @Test
    public void aRightWithoutADescriptionOpensAnEmptyExplanation() throws Exception {
        CenterSteps.account("vip002", "vip1234567");
        GameActivity game = CenterSteps.loggedInGame("vip002", "vip1234567");
        // The Route returned here is handed back to route in the finally block, which restores the
        // earlier answer so later tests do not get this one-entry list.
        Route rights = StubServer.route("/v2022/center/vip_rights",
                r -> StubServer.v2(Collections.singletonList(Collections.singletonMap("title", "专属客服"))));
        try {
            AccountFragment account = CenterSteps.accountPage(CenterSteps.openHomeMenu(game));
            CenterSteps.view(account, "eltator_tv_check_equity").performClick();
            // The menu is looked up again through CenterSteps.menu, because the dialog returned by
            // openHomeMenu was not kept.
            VipMemberFragment vip = CenterSteps.page(CenterSteps.menu(game), VipMemberFragment.class);
            GridView grid = CenterSteps.view(vip, "eltator_grid_view_vip_rights");
            // The grid holds one entry, which has only a title.
            assertTrue(Host.runUntil(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() > 0, CenterSteps.WAIT));
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            assertTrue(explainPopup(vip).isShowing());
            // A missing description still opens the popup, with an empty explanation text.
            assertEquals("", ((TextView) CenterSteps.view(explainPopup(vip).getContentView(), "eltator_tv_explain")).getText().toString());
        } finally {
            StubServer.route("/v2022/center/vip_rights", rights);
        }
    }
}
