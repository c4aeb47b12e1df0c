// Stand-in for android.support.v4.app.ActivityCompat from support-v4 (an AAR that no registry here
// serves): a thin layer over the platform's own calls (checkSelfPermission comes from ContextCompat,
// as in the library).
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }
}
