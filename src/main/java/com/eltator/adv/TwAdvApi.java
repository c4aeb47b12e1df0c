package com.eltator.adv;

import android.app.Activity;
import android.app.Application;

/**
 * 广告api，广告sdk的具体实现由FragmentPresenter提供
 *
 * @see FragmentPresenter
 */
public class TwAdvApi implements IAdvApi {

    public FragmentPresenter mAdvRealize;

    /**
     * The holder class is loaded on first getInstance, which creates the single instance lazily
     * and thread-safely.
     */
    public static final class Holder {
        public static final TwAdvApi INSTANCE = new TwAdvApi();
    }

    public static TwAdvApi getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void init(Application application) {
        mAdvRealize = new FragmentPresenter();
        mAdvRealize.init(application);
    }

    @Override
    public void onDestroy() {
        if (mAdvRealize != null) mAdvRealize.onDestroy();
    }

    @Override
    public void onMainActivityInit(Activity activity) {
        if (mAdvRealize != null) mAdvRealize.onMainActivityInit(activity);
    }

    @Override
    public void showRewardVideoAdv(Activity activity, OnShowRewardVideoAdvListener listener) {
        // Every call before init is silently ignored because mAdvRealize is still null.
        if (mAdvRealize != null) {
            mAdvRealize.showRewardVideoAdv(activity, listener);
        }
    }

    @Override
    public void showRewardVideoAdv(Activity activity, String ct, OnShowRewardVideoAdvListener listener) {
        if (mAdvRealize != null) {
            mAdvRealize.showRewardVideoAdv(activity, ct, listener);
        }
    }

}
