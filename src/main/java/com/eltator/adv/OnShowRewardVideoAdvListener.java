package com.eltator.adv;

/**
 * Callbacks for one reward video show; onArrived carries the reward details.
 */
public interface OnShowRewardVideoAdvListener {

    /**
     * 广告播放开始
     */
    void onStart();


    /**
     * 广告播放成功
     */
    void onArrived(Reward reward);

    /**
     * 广告播放失败
     */
    void onFail(int code, String msg);

    /**
     * 关闭
     */
    void onClose();

}
