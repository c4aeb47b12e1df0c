/*
 * Tests the JavaScript bridge an H5 game page uses for reward ads. The page's call goes through
 * the eltatorAd interface registered on the game's WebView. The test then opens the video screen
 * and runs the main looper's clock. The callbacks that return to the page come as evaluated
 * ad_callback scripts: start, then the reward with its task id, then close.
 */
package com.eltator.adv;

import com.eltator.adv.realize.FloorAdvShowVideoActivity;
import com.eltator.example.H5GameActivity;
import com.eltator.stub.server.AdApi;
import com.eltator.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ADBridgeTest {

    @Test
    public void aPageAsksForAnAdAndGetsStartRewardAndClose() throws Exception {
        StubServer.start();
        AdApi.reset();
        H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        // No initAds call here: the test only waits for the ad video to be cached before the page
        // asks for an ad.
        AdHost.waitForVideo();
        ShadowWebView page = shadowOf(game.webView);

        // what the page's button does: eltatorAd.requestAd('reward_1')
        ((H5GameActivity.AdJs) page.getJavascriptInterface("eltatorAd")).requestAd("reward_1");
        // Zero seconds runs only the main-thread tasks already due, so the started activity is
        // queued before openVideo reads it.
        AdHost.runFor(0);
        FloorAdvShowVideoActivity video = AdHost.openVideo(game);

        // Status 1 is the start callback, sent as soon as the video screen is up.
        assertEquals("javascript:ad_callback({\"status\":1})", page.getLastEvaluatedJavascript());
        // Six seconds run past the 2000 ms video registered in openVideo, so the reward callback
        // has come.
        AdHost.runFor(6);
        assertTrue(page.getLastEvaluatedJavascript().contains("\"status\":3"));
        assertTrue(page.getLastEvaluatedJavascript().contains("\"isSuccess\":true"));
        assertTrue(page.getLastEvaluatedJavascript().contains("\"taskId\":\"reward_1\""));
        video.closeView.performClick();
        AdHost.runFor(0);
        // Closing the video sends status 2 as the last callback.
        assertEquals("javascript:ad_callback({\"status\":2})", page.getLastEvaluatedJavascript());
    }
}
