/*
 * Binds and then changes the player's phone through the account page. The bind helper fills the
 * phone and code form and always makes the server send a code. The change flow swaps its step
 * views inside one frame: a verify step for the old phone, then a bind form for the new one.
 * Results are read from the stub store, the session and GameActivity.results.
 */
package com.eltator.center;

import android.view.View;
import android.widget.FrameLayout;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountFragment;
import com.eltator.gamesdk.internal.usercenter.eltator.BindPhoneFragment;
import com.eltator.gamesdk.internal.usercenter.eltator.ReplaceBindPhoneFragment;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.HomeMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Bind a phone with its SMS code (a wrong code is refused with the server's message), then
 * change it: code to the old phone, then the new phone and its code. The session says the phone
 * is bound and the game hears onUpdateLoginInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
    /**
     * Two different numbers, so the change flow has a target other than the phone already bound.
     */
    static final String FIRST = "13800000001";
    static final String SECOND = "13900000002";

    /** Fills a BindPhoneView (phone, SMS code) and taps bind. */
    private static void bind(View form, String phone, String code) {
        CenterSteps.type(form, "eltator_et_bind_phone", phone);
        // The code is always requested so the server has one on record. A non-null code argument
        // replaces it only to test a wrong code.
        String sent = CenterSteps.requestCode(CenterSteps.view(form, "eltator_tv_bind_get_code"), phone);
        CenterSteps.type(form, "eltator_et_bind_code", code == null ? sent : code);
        CenterSteps.view(form, "eltator_btn_bind_phone").performClick();
    }

    @Test
    public void bindAPhoneThenChangeIt() {
        StubStore.Account player = CenterSteps.account("bind01", "bind123456");
        GameActivity game = CenterSteps.loggedInGame("bind01", "bind123456");
        HomeMenuDialog menu = CenterSteps.openHomeMenu(game);
        AccountFragment account = CenterSteps.accountPage(menu);

        CenterSteps.view(account, "eltator_rl_binding_phone").performClick();
        BindPhoneFragment bindPage = CenterSteps.page(menu, BindPhoneFragment.class);
        View form = CenterSteps.view(bindPage, "eltator_bind_phone_view");
        // A wrong code must show the server's error code and message as a toast and leave the
        // phone empty.
        bind(form, FIRST, "000000");
        assertTrue(Host.runUntil(() -> ShadowToast.showedToast("错误码：30080003 验证码错误"), CenterSteps.WAIT));
        assertEquals("", player.phone);

        // null types the code the server actually sent.
        bind(form, FIRST, null);
        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onUpdateLoginInfo"), CenterSteps.WAIT));
        assertEquals(FIRST, player.phone);
        // The session marks a bound phone with 1.
        assertEquals(1, TwBaseInfo.gSessionObj.getBindPhone());
        // Cleared so the second wait for onUpdateLoginInfo sees only the change flow's callback.
        GameActivity.results.clear();

        AccountFragment again = CenterSteps.page(menu, AccountFragment.class);
        CenterSteps.view(again, "eltator_rl_binding_phone").performClick();
        ReplaceBindPhoneFragment changePage = CenterSteps.page(menu, ReplaceBindPhoneFragment.class);
        FrameLayout step = CenterSteps.view(changePage, "eltator_frame_layout_step_content");
        // The first child of the frame is the step that verifies the old phone; a different first
        // child means the next step has replaced it.
        View verify = step.getChildAt(0);
        CenterSteps.type(verify, "eltator_et_verify_code", CenterSteps.requestCode(CenterSteps.view(verify, "eltator_tv_verify_get_code"), FIRST));
        CenterSteps.view(verify, "eltator_btn_verify_next").performClick();
        assertTrue(Host.runUntil(() -> step.getChildAt(0) != verify, CenterSteps.WAIT));

        // The replacing step uses the same view ids as the bind form, so the same helper fills it.
        bind(step.getChildAt(0), SECOND, null);
        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onUpdateLoginInfo"), CenterSteps.WAIT));
        assertEquals(SECOND, player.phone);
        // The third step's content being visible marks the change as complete.
        assertEquals(View.VISIBLE, CenterSteps.view(changePage, "eltator_rl_step3_content").getVisibility());
    }
}
