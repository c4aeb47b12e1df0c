/*
 * One static check that decides, from the API level and the granted state, whether the storage
 * permission must still be asked for.
 */
package com.eltator.gamesdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Whether a permission the SDK would use is still to be granted.
 */
public class CheckNeedPermissionStateUtils {

    /**
     * True when saving a picture to the album still needs the storage permission: before Android
     * 10 without WRITE_EXTERNAL_STORAGE granted. From Android 10 on the album takes pictures
     * without it.
     */
    public static boolean checkNeedStoragePermissionState(Activity activity) {
        if (activity == null) {
            // A missing activity is treated as still needing the permission, so callers take the
            // asking path.
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }
        // Any result other than PERMISSION_GRANTED counts as still needed.
        return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }
}
