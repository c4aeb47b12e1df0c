/*
 * Helpers for the ad tests. They start the server, set the ads up through TwAdvApi, and wait until
 * the ad video is cached. The game's show call then starts the video screen, and openVideo builds
 * it from the started intent. Robolectric stands in for the platform there: it hands over the
 * TextureView surface and has a media entry for the video url. Calls must come in order: initAds
 * or the game's own set-up, then the show call, then openVideo, because openVideo reads the next
 * started activity.
 */
package com.eltator.adv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.text.TextUtils;

import com.eltator.adv.realize.FloorAdvShowVideoActivity;
import com.eltator.example.Host;
import com.eltator.stub.server.AdApi;
import com.eltator.stub.server.StubRequest;
import com.eltator.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the ad tests share: the game's ad calls as TwAdvApi takes them, the wait for the ad's
 * video, and Robolectric's part as the platform under the video screen (its TextureView surface
 * and MediaPlayer).
 */
final class AdHost {

    private AdHost() {
    }

    /** The game's listener: records what the SDK hands back. */
    static final class Events implements OnShowRewardVideoAdvListener {
        /**
         * Each callback adds one entry in the order the SDK called it, so a test can check the
         * whole sequence.
         */
        final List<String> list = new ArrayList<>();
        /**
         * The last reward handed over; null until onArrived is called.
         */
        Reward reward;

        @Override
        public void onStart() {
            list.add("start");
        }

        @Override
        public void onArrived(Reward reward) {
            this.reward = reward;
            list.add("reward");
        }

        @Override
        public void onFail(int code, String msg) {
            list.add("fail " + code + " " + msg);
        }

        @Override
        public void onClose() {
            list.add("close");
        }
    }

    /** The stand-in server started, its ads as configured by default, and no request seen yet. */
    static void resetServer() {
        StubServer.start();
        AdApi.reset();
        // Recorded requests are cleared so that counts and get(0) in a test refer only to its own
        // requests.
        StubServer.requests().clear();
    }

    /**
     * The game's ad set-up, then its call to show the reward video for the task; returns the video
     * screen that call opens, with its video playing.
     */
    static FloorAdvShowVideoActivity showVideo(Activity game, String taskId, Events events) throws Exception {
        initAds(game);
        // The show call starts the video screen as an intent on the game; openVideo picks it up
        // from there.
        TwAdvApi.getInstance().showRewardVideoAdv(game, taskId, events);
        return openVideo(game);
    }

    /** The game's ad set-up (TwAdvApi.init and onMainActivityInit); waits until the ad's video is cached. */
    static FragmentPresenter initAds(Activity game) {
        // init takes the application and must come before onMainActivityInit with the activity.
        TwAdvApi.getInstance().init(game.getApplication());
        TwAdvApi.getInstance().onMainActivityInit(game);
        return waitForVideo();
    }

    /** Waits until the ad's video is cached. */
    static FragmentPresenter waitForVideo() {
        // The SDK's ad presenter; videoPath is set once the video has been downloaded.
        final FragmentPresenter presenter = TwAdvApi.getInstance().mAdvRealize;
        // The download can be slow, so this wait allows fifteen seconds rather than the usual
        // timeout.
        assertTrue("video cached", Host.runUntil(() -> !TextUtils.isEmpty(presenter.videoPath), 15000));
        return presenter;
    }

    /** Opens the video screen that the SDK started from the game, and lets its video play. */
    static FloorAdvShowVideoActivity openVideo(Activity game) throws Exception {
        // Removes the intent from the game's queue, so each call reads the next started screen.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FloorAdvShowVideoActivity.class.getName(), intent.getComponent().getClassName());
        // Registers a 2000 ms media entry for the video url with Robolectric's MediaPlayer, so the
        // player can prepare the video and play it to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("video_url")),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        FloorAdvShowVideoActivity video = Robolectric.buildActivity(FloorAdvShowVideoActivity.class, intent).setup().get();
        // the platform hands the TextureView its surface once the window is drawn
        video.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 64);
        // Waits up to five seconds for the screen's player thread to finish its work.
        video.playerThread.join(5000);
        // Runs what the player thread posted to the main thread, so the video is playing when the
        // screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return video;
    }

    /** Lets the main thread's clock run on. */
    static void runFor(long seconds) {
        // Zero seconds runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The codes of the ad event log, in the order they reached the server. */
    static List<String> logCodes() {
        List<String> codes = new ArrayList<>();
        for (StubRequest r : StubServer.requests("/v2022/ad_buried_log")) {
            codes.add(r.param("code"));
        }
        return codes;
    }

    static int id(Activity activity, String name) {
        // Returns 0 when the package has no id of that name, and findViewById then finds no view.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
