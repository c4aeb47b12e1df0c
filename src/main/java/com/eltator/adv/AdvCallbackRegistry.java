package com.eltator.adv;

import com.eltator.adv.realize.bean.AdConfig;

/**
 * 广告回调注册类
 */
public class AdvCallbackRegistry {

    /**
     * Holds a single static callback; setting a new one replaces the old one.
     */
    public static void setCallback(Callback callback) {
        AdvCallbackRegistry.callback = callback;
    }

    public interface Callback {

        void onStart();

        void onAdShow();

        void onAdError();

        void onAdReward();

        void onClose();

        void onAdSkip();

        AdConfig.Data.Site getSite();

    }

    public static Callback callback;

    /**
     * Every notify method does nothing while no callback is set, and getSite then returns null.
     */
    public static void notifyStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    public static void notifyAdShow() {
        if (callback != null) {
            callback.onAdShow();
        }
    }


    public static void notifyAdError() {
        if (callback != null) {
            callback.onAdError();
        }
    }

    public static void notifyAdReward() {
        if (callback != null) {
            callback.onAdReward();
        }
    }

    public static void notifyClose() {
        if (callback != null) {
            callback.onClose();
        }
    }

    public static void notifyAdSkip() {
        if (callback != null) {
            callback.onAdSkip();
        }
    }

    public static AdConfig.Data.Site getSite() {
        if (callback != null) {
            return callback.getSite();
        }
        return null;
    }

}
