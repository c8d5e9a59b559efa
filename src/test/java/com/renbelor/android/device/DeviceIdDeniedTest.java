/*
 * Checks the device id when the user denies READ_PHONE_STATE and the app gets no external files
 * directory. The device id is then still the Android ID, and device info is still posted to the
 * loopback API.
 */
package com.renbelor.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.renbelor.android.StockholmApplication;
import com.renbelor.android.TestWait;
import com.renbelor.android.config.LoopbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The user denies the READ_PHONE_STATE request on a device with no external storage to hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceIdDeniedTest.NoExternalStorageApp.class)
public class DeviceIdDeniedTest {

    /**
     * getExternalFilesDir returns null for every type, so no external directory is ever available.
     */
    public static class NoExternalStorageApp extends StockholmApplication {
        @Override
        public File getExternalFilesDir(String type) {
            return null;
        }
    }

    @Test
    public void deviceIdIsStillTheAndroidIdAndDeviceInfoIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The API points at loopback before the permission is answered, so the device-info post
        // that follows lands here.
        try (LoopbackServer server = new LoopbackServer().useAsApi()) {
            // Set before the answer, since the id is read only afterwards.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "e5f6a7b8");
            // Waits for the app's permission request to start, then denies it through
            // DeviceIdTest.answer.
            DeviceIdTest.answer(app, TestWait.nextStartedActivity(app), PackageManager.PERMISSION_DENIED);

            assertEquals("e5f6a7b8", DeviceInfo.getInstance().getDeviceId());
            // take waits up to ten seconds for the post.
            assertTrue(server.take().body.contains("\"deviceid\":\"e5f6a7b8\""));
        }
    }
}
