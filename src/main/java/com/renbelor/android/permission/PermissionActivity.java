/*
 * Runs one runtime-permission request in a bare activity. launch stores the callback in a static
 * field and starts the activity with the permission's enum name. onCreate asks the platform, and
 * onRequestPermissionsResult reports granted or denied and then finishes. The permission travels
 * in the intent, so it survives recreation, while the callback lives only in the static field.
 */
package com.renbelor.android.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.renbelor.android.BuildConfig;

/**
 * Asks the user for one permission and relays the answer to the waiting callback.
 */
public class PermissionActivity extends Activity {

    private static final String TAG = getTag();

    /**
     * Ties the answer to the request made in onCreate. A result with another code reports nothing,
     * but it still finishes the activity.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    private static final String EXTRA_PERMISSION = "stockholm-permission";

    /**
     * Static so that launch can hand the callback over before this activity exists. Only one
     * request is tracked: a later launch replaces the callback.
     */
    private static PermissionStatusCallback sCallback;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asked once; a recreated activity waits for the answer already requested.
        if (savedInstanceState == null) {
            AndroidPermission permission = getRequestedPermission();
            logd("Requesting: " + permission);
            requestPermissions(new String[]{permission.getAndroidPermission()}, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With no callback stored, the answer is dropped, but the activity still finishes below.
        if (requestCode == REQUEST_CODE_PERMISSION && sCallback != null) {
            AndroidPermission permission = getRequestedPermission();
            // An empty result means the request was interrupted: it counts as denied.
            int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                sCallback.onPermissionGranted(permission);
            } else {
                sCallback.onPermissionDenied(permission, grantResult);
            }
        }
        // finish runs on every path, so the activity never stays open after an answer arrives.
        finish();
    }

    private AndroidPermission getRequestedPermission() {
        // valueOf reverses the permission.name() that launch stored; a missing or unknown name
        // makes valueOf throw.
        return AndroidPermission.valueOf(getIntent().getStringExtra(EXTRA_PERMISSION));
    }

    static void launch(final Context context, final AndroidPermission permission,
                       final PermissionStatusCallback callback) {
        // Stored before startActivity so the callback is in place by the time the result can
        // arrive.
        sCallback = callback;
        final Intent intent = new Intent(context, PermissionActivity.class);
        // The enum name is stored, not the platform string, so the extra maps back to exactly one
        // constant.
        intent.putExtra(EXTRA_PERMISSION, permission.name());
        // The context may not be an Activity, and starting an activity from a non-Activity
        // context requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // "STO/PermissionActivity" has 22 characters and is kept whole.
    private static String getTag() {
        String tag = "STO/" + PermissionActivity.class.getSimpleName();
        return tag.length() <= 23 ? tag : tag.substring(0, 22) + "+";
    }

    private static void logd(String msg) {
        // Debug messages are written only in debug builds.
        if (BuildConfig.DEBUG)
            Log.d(TAG, msg);
    }
}
