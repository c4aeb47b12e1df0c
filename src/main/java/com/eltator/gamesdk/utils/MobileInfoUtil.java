/*
 * One static check that reads the display cutout from the decor view's root window insets.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Device facts.
 */
public class MobileInfoUtil {

    /**
     * Whether the screen has a cutout (notch) over the activity's window; false before API 28.
     */
    public static boolean isBangScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // getRootWindowInsets is null while the view is not attached, so a call before the window
        // shows gives false even on a notched screen.
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
