/*
 * Checks and requests Android runtime permissions through a headless helper fragment, which is
 * attached under a fixed tag and created lazily on first use. ensureEach registers the observer on
 * that fragment. It reports each already-granted or revoked permission to the observer at once and
 * marks the other names as pending in the fragment. Only names not already pending are passed on
 * to the fragment's request. When nothing new needs requesting, it finishes synchronously with
 * onGranted or onDenied, then onComplete. Below Android M it returns without any callback.
 */
package com.eltator.gamesdk.twpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求
 *
 */
 public class Permissions {
  private static final String TAG = "eltator";

  /**
   * Custom interface for Lazy Initiation
   */
  @FunctionalInterface
  public interface Lazy<V> {
    V get();
  }

  /**
   * Null when built from a Fragment below API 17; every get() is reached only after an API M
   * check, which such devices fail first.
   */
  Lazy<PermissionsFragment> mPermissionsFragment;

  public Permissions(Activity activity) {
    mPermissionsFragment = getLazySingleton(activity.getFragmentManager());
  }

  public Permissions(Fragment fragment) {
    // Checks the device is Android 4.2(17) or higher before supporting childFragmentManager
    if (isJellyBeanMR1()) {
      // Uses the child manager, so the helper fragment is scoped to the host fragment rather than
      // its activity.
      mPermissionsFragment = getLazySingleton(fragment.getChildFragmentManager());
    }
  }

  /** Creates the permissions fragment on first use and caches it */
  private Lazy<PermissionsFragment> getLazySingleton(final FragmentManager fragmentManager) {
    // The manager is captured and looked up only on the first get(); synchronized keeps concurrent
    // first calls through one holder from adding two fragments.
    return new Lazy<PermissionsFragment>() {

      private PermissionsFragment permissionsFragment;

      @Override public synchronized PermissionsFragment get() {
        if (permissionsFragment == null) {
          permissionsFragment = getPermissionsFragment(fragmentManager);
          // Logging is switched on for every fragment obtained through this holder, reused or new.
          permissionsFragment.setLogging(true);
        }

        return permissionsFragment;
      }
    };
  }

  private PermissionsFragment getPermissionsFragment(
      final FragmentManager fragmentManager) {
    PermissionsFragment permissionsFragment = null;
    try {
      // Reuses a helper already attached under the tag, for example one left from an earlier
      // Permissions on the same manager; a lookup exception is printed and treated as no fragment.
      permissionsFragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
    } catch (Exception e) {
      e.printStackTrace();
    }


    boolean isNewInstance = permissionsFragment == null;
    if (isNewInstance) {
      permissionsFragment = new PermissionsFragment();
      FragmentTransaction transaction = fragmentManager.beginTransaction()
          .add(permissionsFragment, TAG);

      // The add must finish before the fragment is returned and used. N and later commit
      // immediately; older versions commit and then flush pending transactions. Allowing state
      // loss lets this run after the host's state is saved.
      if (isNougat()) {
        transaction.commitNowAllowingStateLoss();
      } else {
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
      }
    }

    return permissionsFragment;
  }


  private boolean isJellyBeanMR1() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  /** Returns true if the Build.VERSION is Android N or higher. */
  private boolean isNougat() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }

  /** Returns true if Build.VERSION is Android M or higher. */
  boolean isMarshMallow() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }


  /**
   * 确认权限
   */
  public void ensureEach(PermissionsObserver observer, String... permissions) {
    requestImplementation(observer, permissions);
  }

  private void requestImplementation(PermissionsObserver observer,
      String... permissions) {
    if (!isMarshMallow() || permissions == null || permissions.length == 0) {
      return;
    }
    // Replaces any observer previously set on the shared fragment.
    mPermissionsFragment.get().setOnPermissionCallback(observer);

    // List of permissions requested.
    List<String> unrequestedPermissions = new ArrayList<>();

    // Iterate over each permission
    StringBuilder missingPermissions = new StringBuilder();
    boolean grantedAll = true;
    for (String p : permissions) {
      mPermissionsFragment.get().log("Requesting permission " + p);
      if (isGranted(p)) {
        observer.onNext(new Permission(p, true, false));
      } else {
        // Collects every non-granted name, revoked included, comma-separated: CAMERA granted,
        // LOCATION and STORAGE not, gives "LOCATION,STORAGE".
        if (missingPermissions.length() == 0) {
          missingPermissions.append(p);
        } else {
          missingPermissions.append(",").append(p);
        }

        // Find the permission could be granted
        if (isRevoked(p)) {
          mPermissionsFragment.get().log("Requesting permission isRevoked" + p);
          observer.onNext(new Permission(p, false, false));
          grantedAll = false;
          continue;
        }

        // No request has made so far, accumulates it
        if (!mPermissionsFragment.get().containsPermission(p)) {
          unrequestedPermissions.add(p);
          mPermissionsFragment.get().addPermission(p);
        }
        grantedAll = false;

      }
    }

    // Example: CAMERA granted, STORAGE revoked gives onNext(CAMERA, true), onNext(STORAGE, false),
    // onDenied, then onComplete("STORAGE"). If all are granted, the result is onGranted, then
    // onComplete("").
    if (unrequestedPermissions.isEmpty()) {
      if (grantedAll) {
        observer.onGranted();
      } else {
        observer.onDenied();
      }

      observer.onComplete(missingPermissions.toString());
    } else {
      // No completion callback is issued on this path. Only the newly added names go to the
      // fragment; pending and revoked ones do not.
      requestPermissionsFromFragment(unrequestedPermissions.toArray(new String[0]));
    }
  }

  /**
   * Returns true if the permission is granted.
   *
   * @param permission A permission to check.
   */
  public boolean isGranted(String permission) {
    // Below M this is always true and the fragment is never touched.
    return !isMarshMallow() || mPermissionsFragment.get().isGranted(permission);
  }

  /**
   * @param permission A permission to check.
   * @return true if permission was revoked.
   */
  public boolean isRevoked(String permission) {
    // Below M this is always false and the fragment is never touched.
    return isMarshMallow() && mPermissionsFragment.get().isRevoked(permission);
  }

  private void requestPermissionsFromFragment(String[] permissions) {
    if (isMarshMallow() && mPermissionsFragment != null) {
      mPermissionsFragment.get().log("requestPermissionsFromFragment " + TextUtils.join(", ", permissions));
      mPermissionsFragment.get().requestPermissions(permissions);
    }
  }
}
