/*
 * Shows a full-screen video ad with a card (icon, title, description, action button) and reports
 * what the user does with it. onCreate binds the views and reads the video URL, site data and ad
 * life id from the launching Intent, then waits for the TextureView's surface. Once the surface
 * exists, PlayerThread builds a looping MediaPlayer on it, and when the player is prepared a
 * countdown starts whose end fires the reward notification. The play button reports a click, then
 * either starts the download service or opens the check URL, and the feedback link opens dialogs
 * whose submissions are posted to a log endpoint. The player, surface and timer are shared fields,
 * released on close, on surface destruction and in onDestroy.
 */
package com.eltator.adv.realize;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.adv.AdvCallbackRegistry;
import com.eltator.adv.AdvFeedbackDialog;
import com.eltator.adv.FeedbackDialog;
import com.eltator.adv.realize.bean.AdConfig;
import com.eltator.gamesdk.base.dialog.TwLoadingDialog;
import com.bumptech.glide.Glide;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.service.TwDownLoadService;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.UUID;

public class FloorAdvShowVideoActivity extends Activity implements View.OnClickListener {

    /**
     * The Surface is built from this view's SurfaceTexture and handed to the player, so playback
     * cannot begin before onSurfaceTextureAvailable.
     */
    public TextureView textureView;
    public Surface surface;
    /**
     * Null until PlayerThread runs, and set back to null wherever it is released, so every user of
     * it checks for null first.
     */
    public MediaPlayer mediaPlayer;

    public ImageView iconView;
    public TextView titleView;
    public TextView detailView;
    public ImageView markView;
    public Button playButton;
    public CheckBox soundCheckBox;
    public TextView countdownView;
    public TextView closeView;
    public TextView feedbackView;

    public String videoUrl;
    /**
     * Read from the Intent in onCreate and may be null; in that case the card stays unbound and
     * the play button does nothing.
     */
    public AdConfig.Data.Site site;
    public String adLifeId;

    public CountDownTimer countdownTimer;
    public FeedbackDialog feedbackDialog;
    public AdvFeedbackDialog reportDialog;
    public PlayerThread playerThread;

    /**
     * Set only after the server answers with error code 0; from then on the feedback dialog can no
     * longer be opened in this activity.
     */
    public boolean feedbackSubmitted;

    @Override
    public void onClick(View view) {
        // All three clickable views share this listener, so the clicked view is matched by
        // identity.
        if (view == playButton) {
            // 点击播放按钮
            if (site != null) {
                AdvCallbackRegistry.notifyAdError();
                // 上报点击
                reportClick();
                // Monitor type "1" selects the in-app download path; any other value, including
                // null, opens the check URL through an ACTION_VIEW intent.
                if ("1".equals(site.getAttr().getMonitor_type())) {
                    // 通过后台服务下载
                    // 先判断是否已获得存储权限
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        AdvCallbackRegistry.notifyAdSkip();
                        return;
                    }
                    startDownloadService();
                } else {
                    // 打开浏览器
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(site.getAttr().getCheck_url()));
                    startActivity(intent);
                }
            }
        } else if (view == feedbackView) {
            // 点击反馈按钮
            if (feedbackSubmitted) {
                Toast.makeText(this, "你已成功提交反馈，请勿重复提交噢！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The lookup by the class-name tag keeps a second copy from being shown while one is
            // already visible.
            Fragment fragment = getFragmentManager().findFragmentByTag(FeedbackDialog.class.getSimpleName());
            if (fragment == null || !fragment.isVisible()) {
                feedbackDialog = new FeedbackDialog();
                feedbackDialog.setListener(new FeedbackDialogListener());
                feedbackDialog.show(getFragmentManager(), FeedbackDialog.class.getSimpleName());
            }
        } else if (view == closeView) {
            // 点击关闭按钮
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            // The player is stopped here only while it is playing; otherwise it is left for
            // onDestroy to release.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            AdvCallbackRegistry.notifyClose();
            finish();
        }
    }

    /**
     * Both dialogs share this listener. Cancelling the feedback dialog opens the report dialog,
     * and a submit from either one goes to submitFeedback with the chosen type and text.
     */
    public class FeedbackDialogListener implements com.eltator.adv.FeedbackListener {

        @Override
        public void onCancel() {
            // Same tag guard as in onClick, so repeated cancels do not stack report dialogs.
            Fragment fragment = getFragmentManager().findFragmentByTag(AdvFeedbackDialog.class.getSimpleName());
            if (fragment == null || !fragment.isVisible()) {
                reportDialog = new AdvFeedbackDialog();
                reportDialog.setCallback(new FeedbackDialogListener());
                reportDialog.show(getFragmentManager(), AdvFeedbackDialog.class.getSimpleName());
            }
        }

        @Override
        public void onSubmit(int feedbackType, String content) {
            submitFeedback(feedbackType, content);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by name at runtime through TwUtils.addRInfo, so
        // these names must match the resources packaged with the host app.
        setContentView(TwUtils.addRInfo(this, "layout", "activity_floor_adv_show_video"));
        soundCheckBox = findViewById(TwUtils.addRInfo(this, "id", "eltator_cb_sound"));
        feedbackView = findViewById(TwUtils.addRInfo(this, "id", "eltator_tv_feedback"));
        countdownView = findViewById(TwUtils.addRInfo(this, "id", "eltator_tv_countdown"));
        closeView = findViewById(TwUtils.addRInfo(this, "id", "eltator_tv_close"));
        iconView = findViewById(TwUtils.addRInfo(this, "id", "eltator_iv_icon"));
        titleView = findViewById(TwUtils.addRInfo(this, "id", "eltator_tv_title"));
        detailView = findViewById(TwUtils.addRInfo(this, "id", "eltator_tv_detail"));
        playButton = findViewById(TwUtils.addRInfo(this, "id", "eltator_btn_play"));
        markView = findViewById(TwUtils.addRInfo(this, "id", "eltator_iv_mark"));
        textureView = findViewById(TwUtils.addRInfo(this, "id", "eltator_texture_view"));
        playButton.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // The keys are the constants declared near the end of the class; a launching Intent must
        // use the same keys or the fields stay null.
        videoUrl = getIntent().getStringExtra(VIDEO_URL_EXTRA);
        site = (AdConfig.Data.Site) getIntent().getSerializableExtra(SITE_ATTR_EXTRA);
        adLifeId = getIntent().getStringExtra(AD_LIFE_ID_EXTRA);

        // Playback is deferred to this callback because the player needs a valid Surface to render
        // into.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                FloorAdvShowVideoActivity.this.surface = new Surface(surface);
                // 在这里开启子线程进行播放
                startPlayback();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release its SurfaceTexture itself once the
                // player no longer holds it.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    FloorAdvShowVideoActivity.this.surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // The card is filled synchronously in onCreate, before the surface and player exist.
        bindAdInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release frees the player without a prior stop; the surface field is cleared along with
        // it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            surface = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (playerThread != null && playerThread.isAlive()) {
            playerThread.interrupt();
        }
    }

    /**
     * Duration is in milliseconds and ticks come every 1000 ms. With 15000, the first tick shows
     * "15s", and a tick at 14999 ms shows "14s" because the integer division truncates.
     */
    private void startCountdown(long duration) {
        // The start notification is posted to the UI thread because this method is reached from
        // the player's onPrepared callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdvCallbackRegistry.notifyStart();
            }
        });
        countdownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label changes only while a player exists, so once the player is released the
                // text stops updating.
                if (mediaPlayer != null) {
                    countdownView.setText((int) (millisUntilFinished / 1000) + "s 后发放奖励");
                }
            }

            @Override
            public void onFinish() {
                // The reward notification is sent before the show notification, once per timer,
                // and only if the timer is not cancelled first.
                countdownView.setText("已发放奖励");
                AdvCallbackRegistry.notifyAdReward();
                AdvCallbackRegistry.notifyAdShow();
            }
        };
        countdownTimer.start();
    }

    private void startPlayback() {
        // If the surface becomes available again, a new thread and player replace the references
        // held in these fields.
        playerThread = new PlayerThread();
        playerThread.start();
    }

    private void bindAdInfo() {
        // This local copy shadows the field for the rest of the method.
        AdConfig.Data.Site site = FloorAdvShowVideoActivity.this.site;
        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mediaPlayer != null) {
                    // Checked means muted, with volume 0 on both channels; unchecked restores full
                    // volume 1.0.
                    if (isChecked) {
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        mediaPlayer.setVolume(1, 1);
                    }
                }
            }
        });

        if (site != null) {
            AdConfig.Data.Site.Attr siteAttr = site.getAttr();
            Glide.with(this).load(siteAttr.getCard_icon_url()).into(iconView);
            titleView.setText(siteAttr.getCard_title());
            detailView.setText(siteAttr.getCard_describe());
            playButton.setText(siteAttr.getCard_button_name());
            // TextUtils.isEmpty covers both null and "", so the mark view is hidden whenever there
            // is no sub-icon URL.
            if (TextUtils.isEmpty(siteAttr.getSub_icon_url())) {
                markView.setVisibility(View.GONE);
            } else {
                Glide.with(this).load(siteAttr.getSub_icon_url()).into(markView);
            }
        }
    }

    private void reportClick() {
        // This needs a non-null site; the only caller checks for that first.
        String clickUrl = site.getAttr().getClick_url();
        // 替换点击链接中的时间戳、UA 和回调事件 id 占位符
        String ua;
        // The user agent comes from the WebView default, with the http.agent system property as a
        // fallback, and each gets "; JXTW" appended; if both throw, an empty string is used.
        try {
            ua = WebSettings.getDefaultUserAgent(TwBaseInfo.gContext) + "; JXTW";
        } catch (Exception e) {
            try {
                ua = System.getProperty("http.agent") + "; JXTW";
            } catch (Exception e2) {
                ua = "";
            }
        }
        // Every occurrence of each placeholder is replaced. For example, a clock of 12345678 ms
        // makes __TS__ become "12345", and __CONV__ gets a fresh random UUID on each click.
        String url = clickUrl.replace("__TS__", String.valueOf(System.currentTimeMillis() / 1000))
                .replace("__UA__", ua)
                .replace("__CONV__", UUID.randomUUID().toString());
        // Both callbacks are empty, so the outcome of the click report is ignored.
        TwHttpUtils.getInstance().postV2().url(url).build().execute(new CommomCallBack() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }

            @Override
            public void onSucceed(String result, String error, TwHttpRequest baseRequest) {

            }
        });
    }

    private void startDownloadService() {
        Intent intent = new Intent(this, TwDownLoadService.class);
        // The service receives the check URL as the task id together with task type "2".
        intent.putExtra("downloadTaskId", site.getAttr().getCheck_url());
        intent.putExtra("downloadTaskType", "2");
        startService(intent);
    }

    /**
     * 提交反馈
     *
     * @param feedbackType 反馈类型
     * @param content      具体文字内容
     */
    private void submitFeedback(int feedbackType, String content) {
        // The site comes from the registry rather than from this activity's site field; if the
        // registry has none, nothing is sent and no loading dialog appears.
        AdConfig.Data.Site site = AdvCallbackRegistry.getSite();
        if (site == null) return;
        // The loading dialog is shown before the request, and each of the two callbacks cancels
        // it.
        TwLoadingDialog.showDialogForLoading(this);
        TwHttpUtils.getInstance()
                .postV2()
                .url("http://sdklogapi.example/v2022/own_ad_feedback_log")
                .setEncrypt(true)
                .addParams("ad_appid", site.getAd_appid())
                .addParams("ad_type", site.getAd_type())
                .addParams("video_type", site.getVideo_type())
                .addParams("video_site_id", site.getSite_id())
                .addParams("ad_life_id", adLifeId)
                .addParams("feedback_type", feedbackType + "")
                .addParams("content", content)
                .build()
                .execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
                    @Override
                    public void onError(int errorCode, String message, String url, String params) {
                        TwLoadingDialog.cancelDialogForLoading();
                    }

                    @Override
                    public void onNext(BaseDataV2 response) {
                        TwLoadingDialog.cancelDialogForLoading();
                        // Only error code 0 counts as success: the flag is set, the server's
                        // message is shown, and both dialogs are dismissed. On any other code the
                        // dialogs stay open.
                        if (response.getErrorCode() == 0) {
                            feedbackSubmitted = true;
                            Toast.makeText(FloorAdvShowVideoActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            if (feedbackDialog != null && feedbackDialog.isVisible()) {
                                feedbackDialog.dismiss();
                            }
                            if (reportDialog != null && reportDialog.isVisible()) {
                                reportDialog.dismiss();
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the close view is the only way to leave from within this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These are the Intent extra keys read in onCreate.
     */
    public static final String VIDEO_URL_EXTRA = "video_url";
    public static final String SITE_ATTR_EXTRA = "site_attr";
    public static final String AD_LIFE_ID_EXTRA = "ad_life_id";

    /**
     * Sets up the player off the UI thread and hands playback start to the prepared callback.
     */
    public class PlayerThread extends Thread {

        @Override
        public void run() {
            try {
                // The shared field is assigned before preparation, so other callbacks can see a
                // non-null player that has not started yet.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(surface);
                // Looping keeps the video running, while the reward timing is handled by the
                // separate countdown.
                mediaPlayer.setLooping(true);
                mediaPlayer.setDataSource(videoUrl);
                // Playback volume follows the media stream.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        // A positive minimum show time sets the countdown, for example 15 seconds
                        // becomes 15000 ms; otherwise the countdown uses the prepared video's
                        // duration in milliseconds.
                        if (site.getAttr() != null && site.getAttr().getVideo_min_show_second() > 0) {
                            long duration = site.getAttr().getVideo_min_show_second() * 1000L;
                            startCountdown(duration);
                        } else {
                            startCountdown(mp.getDuration());
                        }
                    }
                });
                // prepareAsync returns at once, and playback starts only in onPrepared.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // On any failure the trace is printed and no countdown is started, so the reward
                // notification is not sent.
                e.printStackTrace();
            }
        }
    }
}
