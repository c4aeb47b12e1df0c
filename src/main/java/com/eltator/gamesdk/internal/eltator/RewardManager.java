/*
 * Posts a task_reward request for the current session and task type and, when the answer carries a
 * message, shows it as a toast. The single instance is made lazily under the class lock;
 * grantReward needs a logged-in session, as it reads the uname and session id from
 * TwBaseInfo.gSessionObj.
 */
package com.eltator.gamesdk.internal.eltator;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * Task rewards: tells the server that the player finished a task (4 = bound a phone) and shows
 * the reward the server grants.
 */
public class RewardManager {
    private static RewardManager instance;

    public static synchronized RewardManager getInstance() {
        if (instance == null) {
            instance = new RewardManager();
        }
        return instance;
    }

    public void grantReward(Activity activity, int taskType) {
        // Takes the application context so the toast does not hold the Activity; without an
        // Activity it falls back to TwBaseInfo.gContext.
        final Context context = activity != null ? activity.getApplicationContext() : TwBaseInfo.gContext;
        TwHttpUtils.getInstance().postBASE_URL().addDo("task_reward")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("task_type", String.valueOf(taskType))
                .build().execute(new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData data) {
                // Any parsed answer with a non-empty msg is toasted; an empty msg, or a request
                // error, shows nothing.
                if (!TextUtils.isEmpty(data.getMsg())) {
                    ToastUtils.toastShow(context, data.getMsg());
                }
            }

            @Override
            protected void onError(int code, String msg) {
            }
        });
    }
}
