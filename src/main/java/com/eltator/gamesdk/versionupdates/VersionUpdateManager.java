/*
 * Decides at start-up whether to show the update prompt. checkVersion and handleUpdate share one
 * path: the bean's data is compared with this SDK's version code and, only when the server's code
 * is strictly greater, its fields are copied into a Bundle that becomes the arguments of a new
 * VersionUpdateDialog. getDefault and getInstance return the same object, created eagerly.
 */
package com.eltator.gamesdk.versionupdates;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.eltator.gamesdk.TwVersion;
import com.eltator.gamesdk.net.model.VersionUpdateBean;
import com.eltator.gamesdk.proguard.VersionUpdateDialog;
import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * Start-up update check: when the server names a version newer than this SDK's
 * (TwVersion.getVersionCode()), the update prompt VersionUpdateDialog is shown with the
 * server's tip, download path and types.
 */
public class VersionUpdateManager {
    private static final VersionUpdateManager INSTANCE = new VersionUpdateManager();

    private VersionUpdateManager() {
    }

    public static VersionUpdateManager getDefault() {
        return INSTANCE;
    }

    public static VersionUpdateManager getInstance() {
        return INSTANCE;
    }

    /** Checks against the game's activity (TwBaseInfo.gContext). */
    public void checkVersion(VersionUpdateBean bean) {
        handleUpdate(TwBaseInfo.gContext, bean);
    }

    public void handleUpdate(Context context, VersionUpdateBean bean) {
        // The dialog needs an Activity to show on, so an application context, a null context or a
        // bean without data shows nothing.
        if (!(context instanceof Activity) || bean == null || bean.getData() == null) {
            return;
        }
        VersionUpdateBean.Data data = bean.getData();
        // Equal codes count as up to date: server 12 against SDK 12 returns here, while 13 against
        // 12 shows the dialog.
        if (data.getVersionCode() <= TwVersion.getVersionCode()) {
            return;
        }
        Bundle args = new Bundle();
        // Each field is stored as given, so a null tip or path reaches the dialog as null.
        args.putString(VersionUpdateDialog.KEY_UPDATE_TIP, data.getUpdateTip());
        args.putString(VersionUpdateDialog.KEY_DOWNLOAD_PATH, data.getDownloadPath());
        args.putString(VersionUpdateDialog.KEY_VERSION_NAME, data.getVersionName());
        args.putString(VersionUpdateDialog.KEY_UPDATE_TYPE, data.getUpdateType());
        args.putString(VersionUpdateDialog.KEY_DOWNLOAD_TYPE, data.getDownloadType());
        VersionUpdateDialog dialog = new VersionUpdateDialog();
        dialog.setArguments(args);
        dialog.show((Activity) context, "versionUpdateDialog");
    }
}
