/*
 * Implemented by callers of PermissionsFragment. The argument of onComplete is a comma-joined
 * list, empty when nothing was denied.
 */
package com.eltator.gamesdk.twpermissions;

/**
 * Hears how a permission request went: each permission, then granted or denied, then the ones
 * that were missing.
 */
public interface PermissionsObserver {

    void onNext(Permission permission);

    void onComplete(String missingPermissions);

    void onGranted();

    void onDenied();
}
