package com.eltator.adv;

import android.app.Activity;
import android.app.Application;

/**
 * 广告api
 */
public interface IAdvApi {

    /**
     * 初始化
     * @param application      Application对象
     */
    void init(Application application);

    /**
     * 游戏主activity init调用
     * @param activity      游戏的主Activity对象
     */
    void onMainActivityInit(Activity activity);

    /**
     * 销毁
     */
    void onDestroy();

    /**
     * 展示激励视频广告
     *
     * @param activity 当前activity
     * @param listener 监听
     */
    void showRewardVideoAdv(Activity activity, OnShowRewardVideoAdvListener listener);

    /**
     * 展示激励视频广告
     *
     * @param activity      当前activity
     * @param ct            参数
     * @param listener      监听
     */
    void showRewardVideoAdv(Activity activity, String ct, OnShowRewardVideoAdvListener listener);

}
