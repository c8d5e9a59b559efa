/*
 * Receives the single answer to one permission request: granted, or denied with the platform's
 * result code.
 */
package com.renbelor.android.permission;

/**
 * The answer to {@link PermissionManager#requestPermission}.
 */
public interface PermissionStatusCallback {

    void onPermissionGranted(AndroidPermission permission);

    /**
     * grantResult is what the platform reported for the permission.
     */
    void onPermissionDenied(AndroidPermission permission, int grantResult);
}
