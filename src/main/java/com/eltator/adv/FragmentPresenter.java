/*
 * A reward-video ad implementation built on FloorAdvRealize. init runs the parent's init and then
 * posts an encrypted request for the ad configuration; a good reply passes the first ad and the
 * first floor site to setAd and setSite. showRewardVideoAdv stores the listener, the task ID and a
 * fresh random adLifeId in inherited fields, then calls showFallbackAd. What plays therefore
 * depends on whether the config reply has arrived yet. onDestroy only drops the listener.
 */
package com.eltator.adv;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.eltator.adv.realize.bean.AdConfig;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;

import java.util.List;
import java.util.UUID;

/**
 * 广告sdk的具体实现：自建兜底广告（FloorAdvRealize）。init 时向服务器请求广告配置（AdConfig），
 * 取第一个广告和第一个兜底广告位，广告位的视频由 FloorAdvRealize 下载缓存；播放时打开
 * FloorAdvShowVideoActivity。
 */
public class FragmentPresenter extends FloorAdvRealize {

    public static final String AD_CONFIG_URL = "https://sdkapi.gamehost.example/v2022/ad/config";

    @Override
    public void init(Application application) {
        super.init(application);
        // The config request starts only after the parent's init has returned.
        loadAdConfig();
    }

    /**
     * 请求广告配置；服务器没有给出配置时 ad/site 保持为空，播放时 showFallbackAd 回调 onFail(-100)
     */
    public void loadAdConfig() {
        // Asynchronous: the method returns at once and setAd and setSite happen later in onNext,
        // so a show before the reply finds them as they were.
        TwHttpUtils.getInstance().postV2()
                .url(AD_CONFIG_URL)
                .setEncrypt(true)
                .build()
                .execute(new BaseCallback<AdConfig>(AdConfig.class) {
                    @Override
                    public void onError(int code, String error, String url, String p) {
                        // A failure is only logged and not retried; ad and site keep their earlier
                        // values until loadAdConfig is called again.
                        Log.i(TAG, "广告配置请求失败 " + code + " " + error);
                    }

                    @Override
                    public void onNext(AdConfig adConfig) {
                        // A reply counts only with errorCode 0 and non-null data; otherwise the
                        // earlier ad and site stay.
                        if (adConfig.getErrorCode() != 0 || adConfig.getData() == null) {
                            Log.i(TAG, "广告配置为空 " + adConfig.getErrorMessage());
                            return;
                        }
                        List<AdConfig.Data.Ad> adList = adConfig.getData().getAd_list();
                        if (adList != null && !adList.isEmpty()) {
                            // Only the first entry is used; a null or empty list leaves the
                            // current ad untouched, and the same holds for the site below.
                            setAd(adList.get(0));
                        }
                        List<AdConfig.Data.Site> siteList = adConfig.getData().getFloor_site_list();
                        if (siteList != null && !siteList.isEmpty()) {
                            setSite(siteList.get(0));
                        }
                    }
                });
    }

    @Override
    public void onMainActivityInit(Activity activity) {
        Log.i(TAG, "onMainActivityInit " + activity);
    }

    @Override
    public void showRewardVideoAdv(Activity activity, OnShowRewardVideoAdvListener listener) {
        // The overload without a task ID passes the empty string.
        showRewardVideoAdv(activity, "", listener);
    }

    @Override
    public void showRewardVideoAdv(Activity activity, String ct, OnShowRewardVideoAdvListener listener) {
        rewardListener = listener;
        taskId = ct;
        // A new UUID for each show, so two plays with the same task ID still get different
        // adLifeIds.
        adLifeId = UUID.randomUUID().toString();
        showFallbackAd();
    }

    /**
     * 广告关闭后任务结束：下次播放换新的 adLifeId，视频已在缓存中，无需重新下载
     */
    @Override
    public void onTaskReset(String msg) {
        Log.i(TAG, "onTaskReset " + msg);
    }

    @Override
    public void onDestroy() {
        // Only the listener is cleared; ad, site, taskId and adLifeId stay set.
        rewardListener = null;
    }
}
