// Stand-in for the zeda crash SDK's helper (com.zeda.crash.util.CommonUtils), an outside SDK that no
// registry serves: the app's version code from the package manager (0 when it cannot be read).
package com.zeda.crash.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CommonUtils {

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
