/*
 * Drives the SDK's reward-video ad flow under Robolectric against the stub server, in four cases.
 * A shown video reports start, then reward, then close. A missing ad config makes the show call
 * fail. A site switch happens while a download for the earlier site is still running. A second
 * test ad is requested while the first is open. Each test records callbacks through AdHost.Events
 * in the order they arrive and waits on Host.runUntil or AdHost.runFor for the SDK's asynchronous
 * work.
 */
package com.eltator.adv;

import android.media.AudioManager;

import com.eltator.adv.realize.FloorAdvShowVideoActivity;
import com.eltator.adv.realize.bean.AdConfig;
import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.stub.server.AdApi;
import com.eltator.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {

    @Before
    public void setUp() {
        // Runs before every test, because the assertions read server requests by index and log
        // codes by containment and need the state this reset leaves.
        AdHost.resetServer();
    }

    @Test
    public void theGameShowsARewardVideoAndGetsStartRewardAndClose() throws Exception {
        GameActivity game = Host.startGame();
        AdHost.Events events = new AdHost.Events();

        // No wait follows this call, so the start callback must already be in events when
        // showVideo returns.
        FloorAdvShowVideoActivity video = AdHost.showVideo(game, "task_7", events);

        assertEquals(Arrays.asList("start"), events.list);
        assertEquals("示例游戏", video.titleView.getText().toString());
        // Robolectric's MediaPlayer shadow tells which audio stream the video plays on.
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(video.mediaPlayer).getTheAudioStreamType());
        // Six seconds of simulated time carry the countdown past the point where the reward fires.
        // The list must then hold exactly start and reward, and the reward carries the task id
        // given to showVideo.
        AdHost.runFor(6);
        assertEquals(Arrays.asList("start", "reward"), events.list);
        assertEquals("task_7", events.reward.getTaskId());
        assertEquals("已发放奖励", video.countdownView.getText().toString());

        // Close is checked with no wait, so it must be fired synchronously and the activity must
        // be finishing. The log codes are reported asynchronously, so the last check polls for up
        // to 10000 ms until all five codes have appeared, in any order.
        video.closeView.performClick();

        assertEquals(Arrays.asList("start", "reward", "close"), events.list);
        assertTrue(video.isFinishing());
        assertTrue(Host.runUntil(() -> AdHost.logCodes().containsAll(Arrays.asList("10003", "10008", "10015", "10016", "10005")), 10000));
    }

    @Test
    public void withoutAnAdConfigTheGameGetsOnFail() {
        // Switches the stub ad API to answer without ads, so the SDK gets no usable config.
        AdApi.withoutAds(true);
        GameActivity game = Host.startGame();
        TwAdvApi.getInstance().init(game.getApplication());
        TwAdvApi.getInstance().onMainActivityInit(game);
        // Polls until the SDK has asked for the config and the stub has answered the first such
        // request.
        assertTrue(Host.runUntil(() -> StubServer.requests("/v2022/ad/config").size() > 0
                && StubServer.requests("/v2022/ad/config").get(0).answer() != null, 10000));
        // A condition that is never true makes runUntil just run for 300 ms, so the answer is
        // processed before the show call.
        Host.runUntil(() -> false, 300); // lets the refusal reach the SDK
        AdHost.Events events = new AdHost.Events();

        TwAdvApi.getInstance().showRewardVideoAdv(game, "task_8", events);

        // Without a config the only callback is a fail with code -100 and its message; start and
        // reward are never sent.
        assertEquals(Arrays.asList("fail -100 广告配置异常"), events.list);
    }

    @Test
    public void aDownloadForAnEarlierSiteLeavesTheNewSitesVideoAndReportsUnderItsOwnSite() throws Exception {
        GameActivity game = Host.startGame();
        FragmentPresenter presenter = AdHost.initAds(game);
        // Waits until code 10010 is logged for the first site. The request list is then cleared so
        // that get(0) below sees only reports made after the switch.
        assertTrue(Host.runUntil(() -> AdHost.logCodes().contains("10010"), 10000));
        StubServer.requests().clear();
        AdConfig.Data.Site first = presenter.site;
        // A second site whose video is already on disk: a file named after its hash plus .mp4,
        // holding exactly the declared size of 3 bytes.
        AdConfig.Data.Site cached = new AdConfig.Data.Site();
        cached.setSite_id("site_2");
        cached.setAttr(new AdConfig.Data.Site.Attr());
        cached.getAttr().setVideo_hash("cached2");
        cached.getAttr().setVideo_size(3);
        File cachedVideo = new File(presenter.videoDir, "cached2.mp4");
        Files.write(cachedVideo.toPath(), new byte[3]);
        // With the current video deleted, setSite(first) must download again, and that download is
        // still running when the cached site replaces it.
        new File(presenter.videoPath).delete();

        // The two calls back to back are the race under test. The late download for site_1 must
        // not take over videoPath from site_2's cached file.
        presenter.setSite(first);
        presenter.setSite(cached);

        assertTrue(Host.runUntil(() -> AdHost.logCodes().contains("10010"), 10000));
        assertEquals(cachedVideo.getAbsolutePath(), presenter.videoPath);
        // The first buried-log report after the clear names site_1, the site whose download it
        // was, not the site now set.
        assertEquals("site_1", StubServer.requests("/v2022/ad_buried_log").get(0).param("video_site_id"));
    }

    @Test
    public void aSecondTestAdWhileTheFirstIsOpenFailsAndTheFirstKeepsItsCallbacks() {
        GameActivity game = Host.startGame();
        // Uses TestAdvApi directly rather than TwAdvApi, so the ad is shown in the ADVTestDialog
        // fragment.
        TestAdvApi api = new TestAdvApi();
        api.init(game.getApplication());
        api.onMainActivityInit(game);
        AdHost.Events first = new AdHost.Events();
        AdHost.Events second = new AdHost.Events();
        api.showRewardVideoAdv(game, "task_a", first);
        // Waits until the first dialog is visible, so the second request arrives while it is open.
        assertTrue(Host.runUntil(() -> game.getFragmentManager().findFragmentByTag("ADVTestDialog").isVisible(), 5000));

        // The second call must fail with -102 and leave the open dialog reporting to the first
        // listener.
        api.showRewardVideoAdv(game, "task_b", second);
        AdHost.runFor(6);
        ((AdvCountdownDialog) game.getFragmentManager().findFragmentByTag("ADVTestDialog")).closeButton.performClick();
        // The result of this wait is not asserted; the callback lists are checked either way.
        Host.runUntil(() -> game.getFragmentManager().findFragmentByTag("ADVTestDialog") == null, 5000);

        assertEquals(Arrays.asList("start", "reward", "close"), first.list);
        assertEquals("task_a", first.reward.getTaskId());
        assertEquals(Arrays.asList("fail -102 请稍后再试"), second.list);
    }
}
