/*
 * Runs the app under a dev package name to check what differs from production. A dev build shows
 * one toast naming the builds and the API host. It also gets device-info values derived from its
 * package, has the internal tracker accept events, and writes log files to external storage.
 */
package com.belrolio.rummyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.renbelor.android.RenamedApp;
import com.renbelor.android.TestWait;
import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.tracker.TrackableEvent;
import com.renbelor.android.tracker.internal.InternalTracker;
import com.renbelor.android.util.LogSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A non-production build (the package name holds ".dev"), on an xxhdpi phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RenamedApp.DevApp.class, qualifiers = "xxhdpi")
public class DevBuildTest {

    @Test
    public void bannerShowsOnceWithTheBuildAndServer() {
        // setup runs the activity through create, start and resume, so the banner has already been
        // shown when the toast is read.
        ActivityController<RenbeLorActivity> controller = Robolectric.buildActivity(RenbeLorActivity.class).setup();
        assertEquals("RenbeLor v2.1.94 [Stockholm v1.17.5] Connecting to: 127.0.0.1",
                ShadowToast.getTextOfLatestToast());

        // A second resume must not show the banner again, so exactly one toast is counted.
        controller.pause().resume();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceInfoAndInternalTrackerOfADevelBuild() {
        DeviceInfo info = DeviceInfo.getInstance();
        assertEquals("RenbeLor-Android-Pro-Devel", info.getAppFullName());
        assertEquals("com.belrolio.rummyapp.lite.dev", info.getPartnerPackage());
        // Matches the xxhdpi qualifier in @Config.
        assertEquals("xxhdpi", info.getScreenDensityBucket());
        assertTrue(new InternalTracker().canAccept(new TrackableEvent("Logged In")));
    }

    @Test
    public void logsAreSavedWhileExternalStorageIsMounted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // External storage is marked mounted before saving starts, since the test covers only that
        // state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        LogSaver.startSavingLogs(app);

        // A fixed locale keeps the expected date text independent of the default locale.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date());
        File log = new File(app.getExternalFilesDir("Logs"),
                "logcat-" + day + "-" + String.format("%07d", android.os.Process.myPid()) + ".log");
        // Saving happens in the background, so the test polls for the file for about ten seconds.
        assertTrue(TestWait.until(log::exists));
    }
}
