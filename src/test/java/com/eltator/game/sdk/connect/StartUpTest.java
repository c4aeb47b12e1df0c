/*
 * Follows the SDK's start-up in the example game against StubServer. The agreement dialog comes
 * first and holds back the init request; accepting it runs init/config and then login_switch, and
 * permission prompts follow in order. Dialogs are found by tag as fragments of the game's
 * activity, the fragment tagged eltator receives the permission results, and StubServer.requests
 * shows which calls were made. The failure cases stop the server or drop uiConfig from the init
 * answer, and the retry button of TwInitFailDialog must carry the start on once the cause is
 * removed.
 */
package com.eltator.game.sdk.connect;

import android.app.Fragment;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.internal.proguard.PermissionManager;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.stub.server.StartupApi;
import com.eltator.stub.server.StubServer;
import com.eltator.ui.AgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * SDK dialogs are added under fixed tags, so null means that dialog is not on screen.
     */
    private static Fragment fragment(GameActivity game, String tag) {
        return game.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void firstStartShowsTheAgreementThenInitRunsAndThePermissionPromptsFollow() {
        GameActivity game = Host.startGame();
        assertTrue(Host.runUntil(() -> fragment(game, "TwAgreementDialog") != null, 15000));
        // No init/config request has been sent while the agreement is still unanswered.
        assertTrue(StubServer.requests("/v2022/init/config").isEmpty());

        ((AgreementDialog) fragment(game, "TwAgreementDialog")).acceptButton.performClick();

        // login_switch is the last start-up request waited for; by then the agreement choice and
        // the init answer containing uiConfig have been stored through SPUtils.
        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/ly/login_switch").isEmpty(), 15000));
        assertEquals("agreement_2026-01-01", SPUtils.get(game, "agreement", ""));
        assertTrue(((String) SPUtils.get(game, "INITLOGINDATA", "")).contains("uiConfig"));
        // The first permission prompt is a TwCommomDialog tagged with the permission's name.
        assertTrue(fragment(game, "android.permission.READ_PHONE_STATE") instanceof TwCommomDialog);

        // 同意: the tip shows at the top and the system's request follows; its answer leads to the next prompt
        ((TwCommomDialog) fragment(game, "android.permission.READ_PHONE_STATE")).getDialog()
                .findViewById(game.getResources().getIdentifier("eltator_tv_dialog_right", "id", game.getPackageName())).performClick();
        // The explanation tip is a PopupWindow of the application, read as the latest one shown.
        PopupWindow tip = shadowOf(game.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("用于识别设备，保障账号安全。", ((TextView) tip.getContentView()).getText().toString());
        // The system request shows up as a started activity whose permission-names extra has the
        // prompted permission first.
        Intent request = shadowOf(game).getNextStartedActivity();
        assertEquals("android.permission.READ_PHONE_STATE", request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // The fragment tagged eltator receives the result, where 0 is
        // PackageManager.PERMISSION_GRANTED; answering closes the tip and leads on to the storage
        // prompt.
        fragment(game, "eltator").onRequestPermissionsResult(42, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{0});
        assertFalse(tip.isShowing());
        assertTrue(Host.runUntil(() -> fragment(game, "android.permission.READ_EXTERNAL_STORAGE") instanceof TwCommomDialog, 5000));
    }

    /** The gamesdk PermissionManager: the resume after a system prompt does not ask the next item twice. */
    @Test
    public void theResumeAfterASystemPromptAsksTheNextPermissionOnce() {
        GameActivity game = Host.startGame();
        assertTrue(Host.runUntil(() -> fragment(game, "TwAgreementDialog") != null, 15000));
        // A second PermissionManager is built from the InitBeforeBean JSON saved in SPUtils, and
        // onResume is called by hand the way the activity would call it.
        PermissionManager manager = new PermissionManager(JsonUtils.fromJson((String) SPUtils.get(game, "initbeforebean数据", ""), InitBeforeBean.class));
        manager.onResume();
        assertTrue(Host.runUntil(() -> fragment(game, "android.permission.READ_PHONE_STATE") instanceof TwCommomDialog, 5000));

        ((TwCommomDialog) fragment(game, "android.permission.READ_PHONE_STATE")).getDialog()
                .findViewById(game.getResources().getIdentifier("eltator_tv_dialog_right", "id", game.getPackageName())).performClick();
        fragment(game, "eltator").onRequestPermissionsResult(42, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{0});
        // the activity resumes as the system prompt closes
        manager.onResume();

        // After the result and the resume that follows, exactly one storage prompt fragment
        // exists; asking twice would make the count 2.
        assertTrue(Host.runUntil(() -> fragment(game, "android.permission.READ_EXTERNAL_STORAGE") != null, 5000));
        assertEquals(1, game.getFragmentManager().getFragments().stream()
                .filter(f -> "android.permission.READ_EXTERNAL_STORAGE".equals(f.getTag())).count());
    }

    @Test
    public void anUnreachableServerShowsTheInitFailureAndItsRetryGoesOn() {
        // With the server stopped, the game is built directly by Robolectric, and start-up ends in
        // the init-failure dialog without reaching the agreement.
        StubServer.stop();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(Host.runUntil(() -> fragment(game, "TwInitFailDialog") != null, 15000));
        assertFalse(fragment(game, "TwAgreementDialog") != null);

        // The server is started again before the retry, so that the retry can reach it; the lift
        // button is the dialog's retry.
        StubServer.start();
        TwCommomDialog failure = (TwCommomDialog) fragment(game, "TwInitFailDialog");
        failure.getDialog().findViewById(game.getResources().getIdentifier("eltator_tv_dialog_lift", "id", game.getPackageName())).performClick();

        // The retry carries on to the agreement dialog.
        assertTrue(Host.runUntil(() -> fragment(game, "TwAgreementDialog") != null, 15000));
    }

    @Test
    public void anInitAnswerWithoutItsUiConfigShowsTheInitFailureAndItsRetryGoesOn() {
        // Init answers omit uiConfig until resetUiConfig is called; the finally block resets it as
        // well, so a failing assertion cannot carry this over to other tests.
        StartupApi.withoutUiConfig(true);
        try {
            GameActivity game = Host.startGame();
            assertTrue(Host.runUntil(() -> fragment(game, "TwAgreementDialog") != null, 15000));
            ((AgreementDialog) fragment(game, "TwAgreementDialog")).acceptButton.performClick();

            assertTrue(Host.runUntil(() -> fragment(game, "TwInitFailDialog") != null, 15000));
            // An init answer without uiConfig counts as a failure, and start-up stops before
            // login_switch.
            assertTrue(StubServer.requests("/v2022/ly/login_switch").isEmpty());

            // uiConfig is reset before the retry, so that the second init answer is complete.
            StartupApi.resetUiConfig();
            TwCommomDialog failure = (TwCommomDialog) fragment(game, "TwInitFailDialog");
            failure.getDialog().findViewById(game.getResources().getIdentifier("eltator_tv_dialog_lift", "id", game.getPackageName())).performClick();

            assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/ly/login_switch").isEmpty(), 15000));
        } finally {
            StartupApi.resetUiConfig();
        }
    }
}
