/*
 * Shows TwCommomDialog on a bare Robolectric Activity and reads its views by the ids of the dialog
 * layout, resolved through TwUtils.addRInfo. Each test shows the dialog with a tag and idles the
 * main looper, because the fragment transaction and the view creation run on it. The assertions
 * then check visibility, text and whether the fragment is still held by the manager.
 */
package com.eltator.gamesdk.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The two-button message dialog on its layout eltator_dialog_commom: a one-button tip runs the
 * caller's listener; a button without a listener closes the dialog; dismiss(boolean) closes it
 * after the activity has saved its state.
 */
@RunWith(RobolectricTestRunner.class)
public class TwCommomDialogTest {

    private static View find(Activity activity, TwCommomDialog dialog, String id) {
        // Ids are resolved by name at runtime with addRInfo and searched in the dialog fragment's
        // view, which exists only once the show has been processed on the looper.
        return dialog.getView().findViewById(TwUtils.addRInfo(activity, "id", id));
    }

    @Test
    public void oneButtonTipShowsItsTextAndRunsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag that the test can read.
        final boolean[] clicked = {false};
        TwCommomDialog dialog = new TwCommomDialog().setContent("实名认证成功").setShowOneBtn(true)
                .setLiftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked[0] = true;
                    }
                });
        dialog.show(activity, "tip");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.getDialog().isShowing());
        assertEquals("实名认证成功", ((TextView) find(activity, dialog, "eltator_tv_dialog_content")).getText().toString());
        // With one button, the left button carries the confirm label and the right one is GONE.
        assertEquals("确定", ((TextView) find(activity, dialog, "eltator_tv_dialog_lift")).getText().toString());
        assertEquals(View.GONE, find(activity, dialog, "eltator_tv_dialog_right").getVisibility());
        find(activity, dialog, "eltator_tv_dialog_lift").performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void buttonWithoutListenerClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwCommomDialog dialog = new TwCommomDialog().setContent("确定退出游戏吗？");
        dialog.show(activity, "exit");
        shadowOf(Looper.getMainLooper()).idle();

        find(activity, dialog, "eltator_tv_dialog_right").performClick();
        // Closing runs through a fragment transaction, so the looper is idled before checking that
        // the tag is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertNull(activity.getFragmentManager().findFragmentByTag("exit"));
    }

    @Test
    public void dismissWithAFlagAfterTheStateIsSavedClosesTheDialog() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        TwCommomDialog dialog = new TwCommomDialog().setContent("确定退出游戏吗？");
        dialog.show(controller.get(), "exit");
        shadowOf(Looper.getMainLooper()).idle();
        // Pause, save and stop move the activity past onSaveInstanceState, where an ordinary
        // fragment commit throws IllegalStateException; dismiss(false) is checked to remove the
        // dialog anyway.
        controller.pause().saveInstanceState(new Bundle()).stop();

        dialog.dismiss(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("exit"));
    }
}
