/*
 * Tests the free-text feedback on the ad's video screen. The test opens the feedback dialog and
 * picks the free-text report. The submit button stays disabled until text is typed, and the dialog
 * counts the characters. After one submission the screen sets feedbackSubmitted and sends one
 * own_ad_feedback_log request. Another tap is refused with a toast and sends nothing.
 */
package com.eltator.adv;

import android.widget.TextView;

import com.eltator.adv.realize.FloorAdvShowVideoActivity;
import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.stub.server.StubRequest;
import com.eltator.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdFeedbackTest {

    @Before
    public void setUp() {
        AdHost.resetServer();
    }

    @Test
    public void theFreeTextFeedbackIsSentOnceAndASecondTryIsRefused() throws Exception {
        GameActivity game = Host.startGame();
        FloorAdvShowVideoActivity video = AdHost.showVideo(game, "task_3", new AdHost.Events());

        video.feedbackView.performClick();
        assertTrue(Host.runUntil(() -> video.feedbackDialog.isVisible(), 5000));
        // The report row has no field on the activity, so it is found by its resource name.
        video.feedbackDialog.getView().findViewById(AdHost.id(video, "eltator_tv_report_order")).performClick();
        assertTrue(Host.runUntil(() -> video.reportDialog != null && video.reportDialog.isVisible(), 5000));
        // The submit button cannot be tapped while the text is empty.
        assertFalse(video.reportDialog.submitView.isClickable());
        video.reportDialog.contentEdit.setText("视频播放时没有声音");
        // The count shows the nine characters of the typed text.
        assertEquals("9", ((TextView) video.reportDialog.countView).getText().toString());
        video.reportDialog.submitView.performClick();

        // The submission finishes off the main thread; feedbackSubmitted is set once it is done.
        assertTrue(Host.runUntil(() -> video.feedbackSubmitted, 10000));
        assertEquals("反馈成功，感谢你的反馈", ShadowToast.getTextOfLatestToast());
        StubRequest sent = StubServer.requests("/v2022/own_ad_feedback_log").get(0);
        assertEquals("0", sent.param("feedback_type"));
        assertEquals("视频播放时没有声音", sent.param("content"));
        // The request also carries the video's site id, site_1, as served for this ad.
        assertEquals("site_1", sent.param("video_site_id"));

        video.feedbackView.performClick();

        assertEquals("你已成功提交反馈，请勿重复提交噢！", ShadowToast.getTextOfLatestToast());
        // The second tap sent no further request.
        assertEquals(1, StubServer.requests("/v2022/own_ad_feedback_log").size());
    }
}
