/*
 * Base for a reward-ad implementation that plays a self-hosted fallback video and reports each
 * step to a log endpoint. init sets the cache folders and registers a callback with
 * AdvCallbackRegistry that forwards playback events to rewardListener and logs them. setSite
 * stores the ad slot and caches its video, keyed by hash, through a background download, and
 * showFallbackAd then launches FloorAdvShowVideoActivity with the cached path. The fields site,
 * videoPath, downloadingHash, taskId and adLifeId are shared by these paths and the download
 * thread. init must run before setSite, since prepareVideo builds its folder from videoDir.
 */
package com.eltator.adv;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.adv.realize.FloorAdvShowVideoActivity;
import com.eltator.adv.realize.bean.AdConfig;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.PostFormV2Builder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.utils.download.DownLoadFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

/**
 * 楼层平台的基类实现
 */
public abstract class FloorAdvRealize implements IAdvRealize{

    public final String TAG = "TwAdvRealize";

    /**
     * 广告视频目录
     */
    public String videoDir;
    /**
     * 广告Apk目录
     */
    public String apkDir;
    /**
     * 最大缓存视频文件数量
     */
    public int maxCacheFiles = 5;
    /**
     * 回调
     */
    public OnShowRewardVideoAdvListener rewardListener;
    /**
     * 当前广告
     */
    public AdConfig.Data.Ad ad;
    /**
     * 当前广告位
     */
    public AdConfig.Data.Site site;
    /**
     * 视频路径
     */
    public String videoPath;
    /**
     * 当前正在下载的视频hash
     */
    public String downloadingHash;
    /**
     * 业务ID
     */
    public String taskId;
    /**
     * 广告生命周期id
     */
    public String adLifeId;

    @Override
    public void init(Application application) {
        // Videos go in a folder under the parent of the app files directory, and the apk folder
        // lies under shared storage downloads.
        videoDir = application.getFilesDir().getParent() + "/eltator/adVideo";
        apkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/eltator/apk";
        //广告回调
        AdvCallbackRegistry.setCallback(new AdvCallbackRegistry.Callback() {

            @Override
            public void onStart() {
                // Registry events are mapped to log codes along with the current site and
                // adLifeId, and each report is skipped while no site has been set.
                if (rewardListener != null) {
                    rewardListener.onStart();
                }
                if (site != null) {
                    // code:10008
                    reportAdLog(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "1", "10008", "", "", adLifeId, "2");
                }

            }

            @Override
            public void onAdReward() {
                if (site != null) {
                    reportAdLog(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "1", "10015", "", "", adLifeId, "2");
                }
            }

            @Override
            public void onAdShow() {
                // 通知奖励到达
                if (rewardListener != null) {
                    Reward rewardBean = new Reward();
                    rewardBean.setSuccess(true);
                    // The reward is announced when the video is shown and carries the taskId of
                    // the current request.
                    rewardBean.setTaskId(taskId);
                    rewardListener.onArrived(rewardBean);
                }
                if (site != null) {
                    reportAdLog(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "1", "10016", "", "", adLifeId, "2");
                }
            }

            @Override
            public void onAdSkip() {
                if (site != null) {
                    // Skip is the only event here that is logged with result 0.
                    reportAdLog(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "0", "10019", "", "", adLifeId, "2");
                }
            }

            @Override
            public void onAdError() {
                if (site != null) {
                    reportAdLog(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "1", "10007", "", "", adLifeId, "2");
                }
            }

            @Override
            public void onClose() {
                // taskId is cleared before the listener hears onClose, so a reward announced after
                // this point carries an empty task id.
                taskId = "";
                if (rewardListener != null) {
                    rewardListener.onClose();
                }
                if (site != null) {
                    // The subclass reset runs before the close event is logged.
                    onTaskReset("");
                }
                /**
                 * 广告被用户关闭
                 */

                if (site != null) {
                    reportAdLog(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "1", "10005", "", "", adLifeId, "2");
                }

            }

            @Override
            public AdConfig.Data.Site getSite() {
                // This exposes the live site, so a later setSite changes what the registry sees.
                return site;
            }
        });
    }

    /**
     * 任务结束由子类实现
     * @param msg
     */
    public abstract void onTaskReset(String msg);

    public void setAd(AdConfig.Data.Ad ad) {
        this.ad = ad;
    }

    public void setSite(AdConfig.Data.Site site) {
        // site must not be null, because its id is read for logging before it is stored.
        Log.i(TAG, "设置自建广告 "+site.getSite_id());
        this.site = site;
        // Clearing the path first keeps the previous site's video from playing for this site until
        // prepareVideo finds or fetches the new one.
        videoPath = "";
        prepareVideo();
    }

    /**
     * 准备视频（下载）
     */
    private void prepareVideo() {
        // The site this video is for; the download's reports keep it when a later setSite comes.
        final AdConfig.Data.Site site = this.site;
        // Creates the cache folder on first use.
        File dir = new File(videoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        AdConfig.Data.Site.Attr attr = site.getAttr();
        // Without attr there is no video, so videoPath stays empty and showFallbackAd fails with
        // its config error.
        if (attr == null) {
            Log.i(TAG, "兜底广告数据为空");
            return;
        }
        final File file = new File(videoDir + File.separator + attr.getVideo_hash() + ".mp4");
        if (file.exists()) {
            try {
                FileInputStream fileInputStream =new FileInputStream(file);
                // For a local file, available gives the bytes left to read, which here is the
                // whole length, so a match with video_size counts as a complete cached copy.
                // Touching lastModified marks the file as recent so the eviction below passes it
                // over. A size mismatch deletes the file and downloads it again.
                if (fileInputStream.available() == attr.getVideo_size()) {
                    fileInputStream.close();
                    file.setLastModified(System.currentTimeMillis());
                    videoPath = file.getAbsolutePath();
                    Log.i(TAG, "兜底广告本地已存在 "+attr.getVideo_hash());
                    return;
                } else {
                    fileInputStream.close();
                    file.delete();
                }
            }catch (Exception e){
                // A read error falls through to eviction and a fresh download.
                e.printStackTrace();
            }
        }
        //尝试清除最旧的文件
        try {
            File[] files = dir.listFiles();
            if (files != null && files.length >= maxCacheFiles) {
                // Finds the least recently modified entry. The strict comparison keeps the first
                // on ties, so times 30, 10, 20, 10 pick index 1.
                int index = -1;
                long min = Long.MAX_VALUE;
                for (int i = 0;i < files.length;i ++) {
                    try {
                        long lastModified = files[i].lastModified();
                        if (lastModified < min) {
                            min = lastModified;
                            index = i;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (index != -1) {
                    files[index].delete();
                }
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

        //下载视频
        if (downloadingHash != null && downloadingHash.equals(attr.getVideo_hash())) {
            Log.i(TAG, "当前兜底视频正在下载中 = "+downloadingHash);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                downloadingHash = attr.getVideo_hash();
                // Bytes land in a .tmp file so the cache check above never sees a partly written
                // video under the final name.
                final File inPutFile = new File(file.getParent(), attr.getVideo_hash()+".mp4.tmp");
                new DownLoadFileUtils().startDownload(attr.getVideo_url(), inPutFile, new DownLoadFileUtils.DownLoadFileCallBack() {
                    @Override
                    public void downLoadSuccess() {

                        try {
                            // The hash is cleared before the checks, so a failed check still lets
                            // a later setSite start the download again.
                            downloadingHash = "";
                            Log.i(TAG, "兜底广告下载完成 ");
                            inPutFile.renameTo(file);
                            // A failed rename leaves the final file missing, which is reported as
                            // an incomplete download.
                            if (!file.exists()) {
                                throw new Exception("下载不完整");
                            } else {
                                FileInputStream fileInputStream = new FileInputStream(file);
                                int size = fileInputStream.available();
                                Log.i(TAG, "size = "+size);
                                Log.i(TAG, "attr.getVideo_size() = "+attr.getVideo_size());
                                Log.i(TAG, "fileInputStream.available() = "+fileInputStream.available());
                                fileInputStream.close();
                                // A size mismatch is reported as 10011 and the file stays in
                                // place; the next setSite with this hash deletes it at the size
                                // check and fetches it again.
                                if (size != attr.getVideo_size()) {
                                    throw new Exception("下载不完整");
                                }
                            }
                            // The path is kept only while the current site still wants this video.
                            AdConfig.Data.Site.Attr current = FloorAdvRealize.this.site.getAttr();
                            if (current != null && attr.getVideo_hash().equals(current.getVideo_hash())) {
                                videoPath = file.getAbsolutePath();
                            }
                            Log.i(TAG, "兜底广告下载完成 "+attr.getVideo_hash());
                            // Success and failure reports use the site captured at the start and
                            // an empty life id, not the current values.
                            reportAdLog(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "1", "10010", "", "","" , "2");
                        } catch (Throwable throwable) {
                            Log.i(TAG, "兜底广告下载完成+异常 " + throwable.toString());
                            reportAdLog(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "0", "10011", throwable.toString(), "","" , "2");
                        }
                    }

                    @Override
                    public void downLoading(int currentPos, int endPos) {

                    }

                    @Override
                    public void downLoadFail() {
                        // Failure and cancel clear the hash so a retry is possible, and they leave
                        // videoPath as it was.
                        Log.i(TAG, "兜底广告下载失败 "+attr.getVideo_hash());
                        downloadingHash = "";
                        reportAdLog(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "0", "10011", "下载失败", "","" , "2");
                    }

                    @Override
                    public void downLoadCancel() {
                        downloadingHash = "";
                        reportAdLog(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "0", "10011", "下载取消", "","" , "2");
                    }
                });
            }
        }.start();
    }

    /**
     * 上报广告埋点日志，code 为 10007 时附带 ad_click_id
     */
    public void reportAdLog(String adAppId, String adType, String videoSiteId, final String result, final String code, final String error_content, final String ext_info, String ad_life_id, String video_plan_type) {
        // Sends the event as an encrypted form post with video_type fixed to reward. The response
        // and any error are ignored, so logging never affects playback.
        final PostFormV2Builder post = TwHttpUtils.getInstance().postV2()
                .url("http://sdklogapi.example/v2022/ad_buried_log")
                .setEncrypt(true)
                .addParams("ad_appid", adAppId)
                .addParams("ad_type", adType)
                .addParams("video_type", "reward")
                .addParams("video_site_id", videoSiteId)
                .addParams("video_code_id", "")
                .addParams("result", result)
                .addParams("code", code)
                .addParams("error_content", error_content)
                .addParams("ext_info", ext_info)
                .addParams("ad_life_id", ad_life_id)
                .addParams("video_plan_type", video_plan_type);
        if("10007".equals(code)){
            // The click id joins two random UUIDs, which gives 72 characters.
            post.addParams("ad_click_id",UUID.randomUUID().toString() + UUID.randomUUID().toString());
        }
        post.build().execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
            @Override
            public void onError(int errorCode, String message, String url, String params) {

            }

            @Override
            public void onNext(BaseDataV2 baseDataV2) {

            }
        });

    }

    /**
     * 播放自建兜底广告
     */
    public void showFallbackAd() {
        Log.i(TAG, "播放自建兜底广告");
        // A missing site, attr or ad fails with ERROR_CODE_MINUS_100 before anything is logged.
        if (site == null || site.getAttr() == null || ad == null) {
            if (rewardListener != null) {
                rewardListener.onFail(AdvErrorCodes.ERROR_CODE_MINUS_100, "广告配置异常");
            }
            return;
        }
        // code:10003 播放自建兜底广告
        reportAdLog(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "1", "10003", "", "",adLifeId , "2");
        if (TextUtils.isEmpty(videoPath)) {
            if (rewardListener != null) {
                rewardListener.onFail(AdvErrorCodes.ERROR_CODE_MINUS_101, "广告加载异常");
            }
            // code:10004 播放自建兜底广告失败
            reportAdLog(site.getAd_appid(), site.getAd_type(), site.getSite_id(), "0", "10004", "", "",adLifeId , "2");
            return;
        }

        // The player is started from the SDK's current activity and receives the local path, the
        // site and the ad life id.
        Intent intent = new Intent(TwConnectSDK.getInstance().getActivity(), FloorAdvShowVideoActivity.class);
        intent.putExtra("video_url", videoPath);
        intent.putExtra("site_attr", site);
        intent.putExtra("ad_life_id", adLifeId);
        TwConnectSDK.getInstance().getActivity().startActivity(intent);
    }
}
