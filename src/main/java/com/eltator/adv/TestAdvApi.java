/*
 * Simulates a reward ad for testing, using a countdown dialog in place of a real video. init and
 * onMainActivityInit set the two flags that showRewardVideoAdv checks; if either is unset it only
 * shows a toast and returns without calling the listener. An accepted call stores the listener,
 * fires onStart at once, sends a reward when AdvCountdownDialog reports ten seconds left and
 * forwards onClose when the dialog closes.
 */
package com.eltator.adv;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.util.Log;
import android.widget.Toast;

/**
 * 测试广告API接口实现
 */
public class TestAdvApi implements IAdvRealize {
    public final String TAG = "TWADV";
    public boolean initialized;
    public boolean mainActivityReady;
    public OnShowRewardVideoAdvListener rewardListener;

    @Override
    public void init(Application application) {
        Log.e(TAG, "TwAdvApi init");
        initialized = true;
    }

    @Override
    public void onMainActivityInit(Activity activity) {
        Log.e(TAG, "TwAdvApi onMainActivityInit");
        mainActivityReady = true;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "TwAdvApi onDestroy");
    }

    @Override
    public void showRewardVideoAdv(Activity activity, OnShowRewardVideoAdvListener listener) {
        // The short form passes an empty task id.
        showRewardVideoAdv(activity, "", listener);
    }

    @Override
    public void showRewardVideoAdv(Activity activity, String taskId, OnShowRewardVideoAdvListener listener) {
        Log.e(TAG, "TwAdvApi showRewardVideoAdv");
        //判断Application是否有初始化
        if (!initialized) {
            // These early returns notify no listener, so a caller waiting on callbacks gets none.
            Toast.makeText(activity, "[TwAdv] Application没调用初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        //判断MainActivity是否有初始化
        if (!mainActivityReady) {
            Toast.makeText(activity, "[TwAdv] 主Activity没调用初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        //显示测试弹框
        showTestDialog(activity, taskId, listener);
    }

    /***
     * 显示测试广告弹框
     */
    private void showTestDialog(Activity activity, final String taskId, OnShowRewardVideoAdvListener listener) {
        //判断弹框是否有打开
        Fragment prev = activity.getFragmentManager().findFragmentByTag("ADVTestDialog");
        // Only one test dialog at a time, matched by the same tag as the show call below. A
        // refused call fails on its own listener and leaves the stored one to the open dialog.
        if (prev != null && prev.isVisible()) {
            Toast.makeText(activity, "请稍后再试", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFail(AdvErrorCodes.ERROR_CODE_MINUS_102, "请稍后再试");
            }
            return;
        }
        //存储回调
        rewardListener = listener;
        //回调，开始广告播放
        if (rewardListener != null) {
            rewardListener.onStart();
        }
        //弹框
        AdvCountdownDialog countdownDialog = new AdvCountdownDialog();
        countdownDialog.setListener(new AdvCountdownDialog.CountdownListener() {
            @Override
            public void onTenSecondsLeft() {
                //通知奖励
                if (rewardListener != null) {
                    Reward reward = new Reward();
                    reward.setSuccess(true);
                    // The test reward has a fixed name, an amount of 0 and the task id given to
                    // this call.
                    reward.setName("奖励名");
                    reward.setAmount(0);
                    reward.setTaskId(taskId);
                    rewardListener.onArrived(reward);
                }
            }

            @Override
            public void onClose() {
                //弹框关闭的时候回调
                if (rewardListener != null) {
                    // The close is forwarded to whichever listener is stored at that moment.
                    rewardListener.onClose();
                }
            }
        });
        //显示弹框
        countdownDialog.show(activity.getFragmentManager(), "ADVTestDialog");
    }
}
