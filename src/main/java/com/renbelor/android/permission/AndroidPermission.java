/*
 * Pairs each permission the library knows with a short name for events and the platform permission
 * string that PermissionManager and PermissionActivity pass to Android.
 */
package com.renbelor.android.permission;

import android.Manifest;

/**
 * The runtime permissions the library asks about, each with the short name used in events.
 */
public enum AndroidPermission {

    PERMISSION_READ_PHONE_STATE("phone", Manifest.permission.READ_PHONE_STATE),

    /**
     * Stands for any permission not listed above; it has no Android permission of its own.
     */
    PERMISSION_GENERIC_UNLISTED("generic", null);

    private final String mShortName;
    /**
     * Holds a Manifest.permission constant, or null for PERMISSION_GENERIC_UNLISTED.
     */
    private final String mAndroidPermission;

    AndroidPermission(String shortName, String androidPermission) {
        mShortName = shortName;
        mAndroidPermission = androidPermission;
    }

    public String getShortName() {
        return mShortName;
    }

    public String getAndroidPermission() {
        return mAndroidPermission;
    }
}
