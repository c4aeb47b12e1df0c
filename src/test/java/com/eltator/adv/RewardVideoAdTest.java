package com.eltator.adv;

import com.eltator.adv.realize.FloorAdvShowVideoActivity;
import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.stub.server.AdApi;
import com.eltator.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {

    @Before
    public void setUp() {
        AdHost.resetServer();
    }

    @Test
    public void theGameShowsARewardVideoAndGetsStartRewardAndClose() throws Exception {
        GameActivity game = Host.startGame();
        AdHost.Events events = new AdHost.Events();

        FloorAdvShowVideoActivity video = AdHost.showVideo(game, "task_7", events);

        assertEquals(Arrays.asList("start"), events.list);
        assertEquals("示例游戏", video.titleView.getText().toString());
        AdHost.runFor(6);
        assertEquals(Arrays.asList("start", "reward"), events.list);
        assertEquals("task_7", events.reward.getTaskId());
        assertEquals("已发放奖励", video.countdownView.getText().toString());

        video.closeView.performClick();

        assertEquals(Arrays.asList("start", "reward", "close"), events.list);
        assertTrue(video.isFinishing());
        assertTrue(Host.runUntil(() -> AdHost.logCodes().containsAll(Arrays.asList("10003", "10008", "10015", "10016", "10005")), 10000));
    }

    @Test
    public void withoutAnAdConfigTheGameGetsOnFail() {
        AdApi.withoutAds(true);
        GameActivity game = Host.startGame();
        TwAdvApi.getInstance().init(game.getApplication());
        TwAdvApi.getInstance().onMainActivityInit(game);
        assertTrue(Host.runUntil(() -> StubServer.requests("/v2022/ad/config").size() > 0
                && StubServer.requests("/v2022/ad/config").get(0).answer() != null, 10000));
        Host.runUntil(() -> false, 300); // lets the refusal reach the SDK
        AdHost.Events events = new AdHost.Events();

        TwAdvApi.getInstance().showRewardVideoAdv(game, "task_8", events);

        assertEquals(Arrays.asList("fail -100 广告配置异常"), events.list);
    }
}
