/*
 * Tests the gift bag opened from the account centre. Each test opens the bag for its own account,
 * then waits until the server's three gifts fill the list. It taps rows through fresh adapter
 * views and finds the detail and code dialogs in the bag's child fragment manager. The claimed
 * code is checked against the code the server sent, on the screen, on the clipboard and on the
 * claimed-codes page. The other tests re-create the activity, or detach and re-attach the
 * claimed-codes page, and expect the same data back.
 */
package com.eltator.accountcenter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.proguard.GiftBagDialog;
import com.eltator.gamesdk.proguard.GiftCodeDialog;
import com.eltator.gamesdk.proguard.GiftContentDialog;
import com.eltator.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The gift bags from the server and a gift's details; claiming one shows its code, which copies to the
 * clipboard and is listed among the claimed codes.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftBagTest {

    /**
     * The view under the id must be a ListView; the cast is unchecked.
     */
    private static ListView list(Fragment page, String id) {
        return CentreSteps.view(page, id);
    }

    /** A player logged in, with the gift bag opened from the account centre. */
    private static GiftBagDialog openGiftBag(String uname) {
        CentreSteps.account(uname, "pass123456");
        GameActivity game = CentreSteps.loggedInGame(uname, "pass123456");
        // The centre is opened only to reach its gift-bag entry; the test keeps no reference to
        // it.
        CentreSteps.view(CentreSteps.openCentre(game), "eltator_tv_gift_bag").performClick();
        return CentreSteps.shown(game, "twGiftBagDialog");
    }

    /** The gift bag's list, once the server's three gifts are in it. */
    private static ListView giftRows(GiftBagDialog gifts) {
        // The gift list lives in a page fragment inside the dialog, found in the dialog's child
        // manager.
        Fragment bag = gifts.getChildFragmentManager().findFragmentByTag("twGiftBagFragment");
        // Three is the number of gifts the server hands out; rows are read only after all of them
        // are in the adapter.
        assertTrue(Host.runUntil(() -> list(bag, "eltator_lv_gift_bag").getAdapter().getCount() == 3, CentreSteps.WAIT));
        return list(bag, "eltator_lv_gift_bag");
    }

    @Test
    public void aClaimedGiftShowsItsCodeWhichCopiesAndIsListedAmongTheCodes() {
        GiftBagDialog gifts = openGiftBag("gift0001");
        ListView rows = giftRows(gifts);
        // Measured and laid out at 1000 by 2000 before the item click; the other tests click
        // without this.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Row 1 is the gift whose details are checked below; the position and id passed are both
        // 1.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Fragment details = CentreSteps.shown(gifts.getChildFragmentManager(), "twGiftContentDialog");
        assertEquals("公测纪念礼包", ((TextView) CentreSteps.view(details, "eltator_tv_gift_name_detail")).getText().toString());
        CentreSteps.view(details, "eltator_iv_close_dia").performClick();
        // A new row view from the adapter is bound to item 0, so its claim button acts on the
        // first gift.
        TextView claim = CentreSteps.view(rows.getAdapter().getView(0, null, rows), "eltator_btn_getgift");
        assertEquals("领取", claim.getText().toString());
        claim.performClick();

        GiftCodeDialog codeDialog = CentreSteps.shown(gifts.getChildFragmentManager(), "twGetGiftCodeDialog");
        // The code is taken from the server's recorded answer: the regex keeps only data.code, and
        // (?s) lets .* span line breaks.
        String code = StubServer.requests("do:get_gamecode").get(0).answer().replaceAll("(?s).*\"data\":\\{\"code\":\"([^\"]+)\".*", "$1");
        assertEquals(code, ((TextView) CentreSteps.view(codeDialog, "eltator_tv_giftcode")).getText().toString());
        // The copy button should put exactly the shown code on the clipboard.
        CentreSteps.view(codeDialog, "eltator_getgiftcode_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) gifts.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ((RadioButton) CentreSteps.view(gifts, "eltator_rb_select_case_number")).setChecked(true);
        // The claimed-codes page is found by its tag, spelled as it stands.
        Fragment codes = gifts.getChildFragmentManager().findFragmentByTag("twNumberCaseFrgment");
        // The page may have no view until its tab is chosen, so the wait checks the view before
        // the single claimed code.
        assertTrue(Host.runUntil(() -> codes.getView() != null && list(codes, "eltator_lv_number_case").getAdapter().getCount() == 1, CentreSteps.WAIT));
        ListView claimed = list(codes, "eltator_lv_number_case");
        assertEquals(code, ((TextView) CentreSteps.view(claimed.getAdapter().getView(0, null, claimed), "eltator_tv_gift_code")).getText().toString());
        // The first gift's button is read again from a fresh row view until it shows claimed,
        // which needs the list to reload after the claim.
        assertTrue(Host.runUntil(() -> "已领取".equals(((TextView) CentreSteps.view(rows.getAdapter().getView(0, null, rows), "eltator_btn_getgift")).getText().toString()), CentreSteps.WAIT));
    }

    /** Re-created with the game's activity (a rotation), a gift's details and a claimed code come back. */
    @Test
    public void aGiftsDetailsAndItsCodeComeBackWhenTheGameIsRecreated() {
        GiftBagDialog gifts = openGiftBag("gift0002");
        ListView rows = giftRows(gifts);
        // Row 1's details dialog is left open, so it must come back after the re-creation.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        CentreSteps.shown(gifts.getChildFragmentManager(), "twGiftContentDialog");
        CentreSteps.view(rows.getAdapter().getView(0, null, rows), "eltator_btn_getgift").performClick();
        GiftCodeDialog codeDialog = CentreSteps.shown(gifts.getChildFragmentManager(), "twGetGiftCodeDialog");
        // The code is read from the dialog here, to compare with the one shown after the
        // re-creation.
        String code = ((TextView) CentreSteps.view(codeDialog, "eltator_tv_giftcode")).getText().toString();

        // The old activity is gone after recreate, so the gift bag and its child manager are
        // looked up again in the new one.
        FragmentManager again = CentreSteps.recreate((GameActivity) gifts.getActivity()).getFragmentManager().findFragmentByTag("twGiftBagDialog").getChildFragmentManager();
        GiftContentDialog details = CentreSteps.shown(again, "twGiftContentDialog");
        assertEquals("公测纪念礼包", ((TextView) CentreSteps.view(details, "eltator_tv_gift_name_detail")).getText().toString());
        // The code dialog must show the same code as before, not ask the server for a new one.
        assertEquals(code, ((TextView) CentreSteps.view(CentreSteps.shown(again, "twGetGiftCodeDialog"), "eltator_tv_giftcode")).getText().toString());
    }

    /** The claimed-codes page gets a new view (detached and attached again) and still lists a code claimed after it. */
    @Test
    public void theClaimedCodesPageTakesANewViewAndStillListsANewCode() {
        GiftBagDialog gifts = openGiftBag("gift0003");
        Fragment codes = gifts.getChildFragmentManager().findFragmentByTag("twNumberCaseFrgment");
        // Detaching and attaching again makes the page drop its view and create a new one, while
        // the fragment instance stays the same.
        gifts.getChildFragmentManager().beginTransaction().detach(codes).commitNow();
        gifts.getChildFragmentManager().beginTransaction().attach(codes).commitNow();

        ListView rows = giftRows(gifts);
        // The gift list's load and the page's two (first view, new view) are answered before the
        // claim, so none lands after the claim's reload.
        assertTrue(Host.runUntil(() -> StubServer.requests("do:gamecode").size() >= 3
                && StubServer.requests("do:gamecode").stream().allMatch(r -> r.answer() != null), CentreSteps.WAIT));
        // Leaves room after the last tap so the claim tap is not taken as a double click.
        CentreSteps.pause();
        CentreSteps.view(rows.getAdapter().getView(0, null, rows), "eltator_btn_getgift").performClick();
        // The same fragment instance is checked, now on its new view; one code means the claim
        // reached it.
        assertTrue(Host.runUntil(() -> list(codes, "eltator_lv_number_case").getAdapter().getCount() == 1, CentreSteps.WAIT));
    }
}
