/*
 * A Fragment with no UI that handles permission requests for its Activity. Callers record
 * permissions in the pending list and call requestPermissions. The system answers through
 * onRequestPermissionsResult, which clears the answered permissions from pending and reports to
 * the single registered PermissionsObserver: one onNext per permission, then onGranted or
 * onDenied, then onComplete with the denied names.
 */
package com.eltator.gamesdk.twpermissions;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that asks the system for permissions and tells the observer the result.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionsFragment extends Fragment {
    /**
     * Results that carry any other request code are ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;
    private static final String TAG = "Permissions";
    /**
     * Permissions asked for and not yet answered, which containsPermission lets callers check
     * before asking again. Duplicates are allowed, and each result removes only one copy.
     */
    private final List<String> pending = new ArrayList<>();
    private PermissionsObserver observer;
    private boolean logging;

    public PermissionsFragment() {
        // Retained so the instance, with its observer and pending list, survives recreation of the
        // Activity while the system dialog is showing.
        setRetainInstance(true);
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }

    public void setOnPermissionCallback(PermissionsObserver observer) {
        this.observer = observer;
    }

    public boolean containsPermission(String permission) {
        return pending.contains(permission);
    }

    public void addPermission(String permission) {
        pending.add(permission);
    }

    public boolean isGranted(String permission) {
        // getActivity() must be non-null, so these checks work only while the fragment is
        // attached.
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRevoked(String permission) {
        return getActivity().getPackageManager().isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
    }

    public void requestPermissions(String[] permissions) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        boolean grantedAll = true;
        StringBuilder denied = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            pending.remove(permissions[i]);
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            log("onRequestPermissionsResult " + permissions[i] + " " + granted);
            // Without an observer the permission is still cleared from pending, but nothing is
            // reported and grantedAll stays true.
            if (observer == null) {
                continue;
            }
            observer.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i])));
            if (!granted) {
                grantedAll = false;
                // Denied names are joined with commas and no spaces; CAMERA then RECORD_AUDIO give
                // "android.permission.CAMERA,android.permission.RECORD_AUDIO".
                denied.append(denied.length() == 0 ? "" : ",").append(permissions[i]);
            }
        }
        if (observer != null) {
            if (grantedAll) {
                observer.onGranted();
            } else {
                observer.onDenied();
            }
            // onComplete always comes last and receives "" when every permission was granted.
            observer.onComplete(denied.toString());
        }
    }
}
