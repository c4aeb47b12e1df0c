/*
 * Tests what a tap on the ad's card button does. For an ordinary ad it opens the landing page,
 * sends an ad_click report and logs an event code. For a download ad it starts TwDownLoadService
 * with the apk url instead. That service, built on the same intent, then queues one request with
 * the DownloadManager.
 */
package com.eltator.adv;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.eltator.adv.realize.FloorAdvShowVideoActivity;
import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.service.TwDownLoadService;
import com.eltator.stub.server.AdApi;
import com.eltator.stub.server.StubRequest;
import com.eltator.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {

    @Before
    public void setUp() {
        // Each test starts with a fresh server and no recorded requests, so get(0) below is this
        // test's own click.
        AdHost.resetServer();
    }

    @Test
    public void theCardButtonReportsTheClickAndOpensTheLandingPage() throws Exception {
        GameActivity game = Host.startGame();
        // The listener is not checked here; only the click's effects are.
        FloorAdvShowVideoActivity video = AdHost.showVideo(game, "task_1", new AdHost.Events());

        video.playButton.performClick();

        Intent page = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://sdkapi.gamehost.example/v2022/ad/landing", page.getDataString());
        // The click report is sent off the main thread, so the test waits up to ten seconds for
        // it.
        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/ad_click").isEmpty(), 10000));
        StubRequest click = StubServer.requests("/v2022/ad_click").get(0);
        // ts is checked only as ten digits.
        assertTrue(click.param("ts").matches("\\d{10}"));
        assertTrue(click.param("ua").endsWith("; JXTW"));
        assertEquals(36, click.param("conv").length());
        assertTrue(Host.runUntil(() -> AdHost.logCodes().contains("10007"), 10000));
    }

    @Test
    public void aDownloadAdStartsTheDownloadServiceOnTheDownloadManager() throws Exception {
        // Makes the server's ad a download ad before the game asks for one.
        AdApi.useDownloadAd(true);
        GameActivity game = Host.startGame();
        // The storage permission is granted before the ad is shown and the button tapped.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FloorAdvShowVideoActivity video = AdHost.showVideo(game, "task_2", new AdHost.Events());

        video.playButton.performClick();

        Intent service = shadowOf(video).getNextStartedService();
        assertEquals(TwDownLoadService.class.getName(), service.getComponent().getClassName());
        // The downloadTaskId extra carries the apk url itself.
        assertEquals("https://sdkapi.gamehost.example/v2022/ad/app.apk", service.getStringExtra("downloadTaskId"));
        // The started service is built with the same intent and given one start command, so it
        // runs as the platform would run it.
        Robolectric.buildService(TwDownLoadService.class, service).create().startCommand(0, 1);
        DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
