/*
 * Tests the device id and the permission flow behind it. At startup the app starts
 * PermissionActivity to ask for READ_PHONE_STATE. Once the user answers, DeviceInfo takes the
 * Android ID as the device id and posts device info to /record-event. PermissionManager answers at
 * once when the permission is already held and otherwise relays the user's answer through
 * PermissionActivity. The shared answer helper plays the user's side and is also used by
 * DeviceIdDeniedTest. The tests run in name order because the app makes its device-id request only
 * once per process.
 */
package com.renbelor.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.renbelor.android.TestWait;
import com.renbelor.android.config.LoopbackServer;
import com.renbelor.android.permission.AndroidPermission;
import com.renbelor.android.permission.PermissionActivity;
import com.renbelor.android.permission.PermissionManager;
import com.renbelor.android.permission.PermissionStatusCallback;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The device id without Play services: the Android ID behind the READ_PHONE_STATE request.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceIdTest {

    /**
     * Robolectric's application for this test, which has already run its startup.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    // Runs first: the app asks for the device id once per process.
    @Test
    public void deviceIdIsTheAndroidIdOnceTheUserGrantsThenDeviceInfoIsSent() throws Exception {
        try (LoopbackServer server = new LoopbackServer().useAsApi()) {
            // Set before the answer, because the id is read only once the user has answered.
            Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
            // Waits for the request the app's startup started.
            Intent request = TestWait.nextStartedActivity(mApp);
            assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());

            answer(mApp, request, PackageManager.PERMISSION_GRANTED);

            assertEquals("a1b2c3d4", DeviceInfo.getInstance().getDeviceId());
            // The first post after the answer carries the device id in its JSON body.
            LoopbackServer.Request sent = server.take();
            assertEquals("/record-event", sent.path);
            assertTrue(sent.body.contains("\"deviceid\":\"a1b2c3d4\""));
        }
    }

    @Test
    public void permissionRequestAnswersAtOnceWhenHeldAndRelaysTheUsersAnswerOtherwise() {
        // Arrays so the anonymous callback can record results that the test checks afterwards.
        AndroidPermission[] granted = new AndroidPermission[1];
        int[] denied = {0};
        PermissionStatusCallback callback = new PermissionStatusCallback() {
            @Override public void onPermissionGranted(AndroidPermission permission) { granted[0] = permission; }
            @Override public void onPermissionDenied(AndroidPermission permission, int grantResult) { denied[0] = grantResult; }
        };
        PermissionManager manager = PermissionManager.getInstance();

        // Not held yet, so this starts PermissionActivity instead of calling back.
        manager.requestPermission(mApp, AndroidPermission.PERMISSION_READ_PHONE_STATE, callback);
        // Denying calls onPermissionDenied with the denied code and never the granted callback.
        answer(mApp, shadowOf(mApp).getNextStartedActivity(), PackageManager.PERMISSION_DENIED);
        assertNull(granted[0]);
        assertEquals(PackageManager.PERMISSION_DENIED, denied[0]);

        // Once held, requestPermission calls onPermissionGranted before it returns.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(manager.hasPermission(mApp, AndroidPermission.PERMISSION_READ_PHONE_STATE));
        manager.requestPermission(mApp, AndroidPermission.PERMISSION_READ_PHONE_STATE, callback);
        assertEquals(AndroidPermission.PERMISSION_READ_PHONE_STATE, granted[0]);
        // And it starts no activity.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    /**
     * The permission activity asks once, gets the user's answer and finishes.
     */
    static void answer(Application app, Intent request, int grantResult) {
        // setup runs the activity, which requests READ_PHONE_STATE as it starts.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // Granted in the shadow first, so that a permission check made while the result is handled
        // sees it held.
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        // Delivers the result using the activity's own request code, as the platform would.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{grantResult});
        assertTrue(activity.isFinishing());
        // The platform's own permission dialog.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
