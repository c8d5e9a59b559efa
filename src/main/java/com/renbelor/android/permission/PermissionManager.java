/*
 * Checks a permission through ContextCompat on one shared instance and defers to
 * PermissionActivity when it is missing. The caller therefore gets its answer either at once, on
 * the calling thread, or later from the activity.
 */
package com.renbelor.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Checks runtime permissions and asks the user for those not held yet.
 */
public class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionManager() {}

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context ctx, AndroidPermission permission) {
        // A permission counts as held only when the check gives PERMISSION_GRANTED; any other
        // result leads to a request.
        return ContextCompat.checkSelfPermission(ctx, permission.getAndroidPermission())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A held permission is reported granted at once. Otherwise the user is asked through
     * {@link PermissionActivity}, which relays the answer to the callback.
     */
    public void requestPermission(Context ctx, AndroidPermission permission, PermissionStatusCallback callback) {
        if (hasPermission(ctx, permission)) {
            // This runs synchronously, before requestPermission returns, so callers must be ready
            // for the callback during the call itself.
            callback.onPermissionGranted(permission);
        } else {
            PermissionActivity.launch(ctx, permission, callback);
        }
    }
}
