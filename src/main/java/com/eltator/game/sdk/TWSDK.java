/*
 * A lazily created singleton that holds the game's Application, the Activity passed to init, the
 * manifest meta-data and the logged-in user. onAppCreate reads the meta-data once per Application,
 * copies the app ID, key and channel ID into TwBaseInfo's static fields, and registers a
 * TwLifecycleListener with FrameworkLifecycleProxy. init calls onAppCreate first, then records the
 * Activity and signals onInit. The lifecycle methods only forward to FrameworkLifecycleProxy.
 */
package com.eltator.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.eltator.gamesdk.eventlistener.TwLifecycleListener;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy;
import com.eltator.gamesdk.net.model.TwUser;
import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * The SDK's process-wide state: the game's application and Activity, its manifest meta-data and
 * the user that is logged in. The game hands its lifecycle calls on through it.
 */
public class TWSDK {
    private static TWSDK instance;
    private Application application;
    private Activity context;
    private Bundle metaData;
    private TwUser user;
    /**
     * A single listener per TWSDK, registered with FrameworkLifecycleProxy in onAppCreate.
     */
    private final TwLifecycleListener lifecycleListener = new TwLifecycleListener();

    /**
     * Created on the first call and kept for the whole process.
     */
    public static TWSDK getInstance() {
        if (instance == null) {
            instance = new TWSDK();
        }
        return instance;
    }

    /**
     * From the game's Application.onCreate (optional: init does it too).
     */
    public void onAppCreate(Application application) {
        // The same Application again returns early, so repeated init calls neither re-read the
        // meta-data nor register the listener a second time.
        if (this.application == application) {
            return;
        }
        this.application = application;
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // metaData stays null when the app has no meta-data or the lookup fails, and
            // TwBaseInfo is then left as it was.
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (metaData != null) {
            // String.valueOf rather than getString, because a numeric manifest value is stored in
            // the Bundle as an Integer, not as a String.
            TwBaseInfo.gAppId = String.valueOf(metaData.get("ELTATOR_APPID"));
            TwBaseInfo.gAppKey = metaData.getString("ELTATOR_APPKEY");
            TwBaseInfo.gChannelId = String.valueOf(metaData.get("ELTATOR_CHANNELID"));
        }
        FrameworkLifecycleProxy.of().register(lifecycleListener);
        FrameworkLifecycleProxy.of().onApp(application);
    }

    public void init(Activity activity) {
        // onAppCreate runs first, so the meta-data and TwBaseInfo's IDs are in place before onInit
        // is signalled.
        onAppCreate(activity.getApplication());
        this.context = activity;
        TwBaseInfo.gContext = activity;
        // gDes is worked out again on every init.
        TwBaseInfo.gDes = TwBaseInfo.emulatorDes();
        FrameworkLifecycleProxy.of().onInit(activity);
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return context;
    }

    public TwUser getUser() {
        return user;
    }

    public void setUser(TwUser user) {
        this.user = user;
    }

    public void onResume(Activity activity) {
        FrameworkLifecycleProxy.of().onResume(activity);
    }

    public void onPause(Activity activity) {
        FrameworkLifecycleProxy.of().onPause(activity);
    }

    public void onDestroy(Activity activity) {
        FrameworkLifecycleProxy.of().onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FrameworkLifecycleProxy.of().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        FrameworkLifecycleProxy.of().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
