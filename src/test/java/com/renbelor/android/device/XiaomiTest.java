/*
 * Fakes a device maker and a resolvable autostart screen before the app starts, then checks that
 * the battery-saver exclusion flow opens that screen until the autostart status is stored as
 * granted. startedScreens drains Robolectric's queue of started activities, so each check sees
 * only the launches since the previous call.
 */
package com.renbelor.android.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.belrolio.rummyapp.RenbeLorActivity;
import com.renbelor.android.StockholmApplication;
import com.renbelor.android.TestCerts;
import com.renbelor.android.TestLogs;
import com.renbelor.android.device.xiaomi.AutostartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

/**
 * A Xiaomi device whose security centre offers the autostart screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XiaomiTest.XiaomiApp.class)
public class XiaomiTest {

    static final ComponentName AUTOSTART_SCREEN = new ComponentName("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity");

    /** The host: the device's maker and its security centre, before the app starts. */
    public static class XiaomiApp extends StockholmApplication {
        @Override
        public void onCreate() {
            // This is set before super.onCreate so that the app's startup code already sees the
            // faked maker and the autostart activity.
            ShadowBuild.setManufacturer("Xiaomi");
            shadowOf(getPackageManager()).addActivityIfNotPresent(AUTOSTART_SCREEN);
            // This app signed, so the security centre is no sibling of it.
            TestCerts.sign(shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()), TestCerts.ONE);
            super.onCreate();
        }
    }

    @Test
    public void exclusionScreenOpensUntilTheAutostartTestGrantsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Activity game = Robolectric.buildActivity(RenbeLorActivity.class).setup().get();
        // Building the activity runs the app's initialization, which this log confirms before the
        // exclusion is checked.
        assertTrue(TestLogs.has("STO/ActivityInitializer", "Initializing detection routines"));
        assertTrue(DeviceOperations.needsBatterySaverExclusion(app));

        // With no status stored yet, this run is expected to start the autostart screen.
        DeviceOperations.runBatterySaverExclusion(game);
        assertTrue(startedScreens(app).contains(AUTOSTART_SCREEN));

        // Once the status is stored as granted, the same run starts no autostart screen. The drain
        // above emptied the queue, so an earlier launch cannot satisfy this check.
        AutostartManager.storeStatus(app, true);
        DeviceOperations.runBatterySaverExclusion(game);
        assertFalse(startedScreens(app).contains(AUTOSTART_SCREEN));
    }

    /** The activities started since the last call (the device-id request among them). */
    private static List<ComponentName> startedScreens(Application app) {
        List<ComponentName> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns and gives null once the queue is
        // empty, which ends the loop.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            started.add(next.getComponent());
        }
        return started;
    }
}
