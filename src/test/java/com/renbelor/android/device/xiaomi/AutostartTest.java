/*
 * Drives the autostart test end to end. Starting it schedules an implicit and an explicit alarm
 * and finishes the game activity, and firing the alarms decides whether autostart is tracked as
 * enabled and the battery-saver exclusion is granted. startTest clears earlier alarms so each test
 * sees exactly its own pair. fire delivers a broadcast and runs the main looper so the receiver
 * has run before any assert.
 */
package com.renbelor.android.device.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belrolio.rummyapp.RenbeLorActivity;
import com.renbelor.android.TestLogs;
import com.renbelor.android.device.DeviceOperations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * The autostart test: two alarms, the app torn down, and the verdict when they fire.
 */
@RunWith(RobolectricTestRunner.class)
public class AutostartTest {

    /**
     * This is the start of the WebEngage track log for the verdict. Robolectric reports
     * robolectric as manufacturer, brand and model, and the verdict word and closing brace follow.
     */
    private static final String ENABLED = "track: Autostart Enabled {manufacturer=robolectric, brand=robolectric, model=robolectric, autostart=";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AlarmManager mAlarms = mApp.getSystemService(AlarmManager.class);

    @Test
    public void implicitThenExplicitIsEnabledExplicitAloneIsDisabled() throws Exception {
        RenbeLorActivity game = Robolectric.buildActivity(RenbeLorActivity.class).setup().get();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = startTest();
        assertTrue(game.isFinishing());
        // The explicit alarm is due 500 ms after the implicit one.
        assertEquals(500, alarms.get(1).getTriggerAtMs() - alarms.get(0).getTriggerAtMs());
        assertEquals(new ComponentName(mApp, AutostartReceiver.class),
                shadowOf(alarms.get(1).operation).getSavedIntent().getComponent());
        // The implicit alarm's intent carries the test id, under which the test stays in progress
        // until the alarms fire.
        String testId = shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("stockholm-test-id");
        assertEquals(AutostartManager.AUTOSTART_TEST_INPROGRESS, AutostartManager.retrieveTestStatus(mApp, testId));

        // Both alarms delivered, implicit first, give the enabled verdict.
        fire(alarms.get(0));
        fire(alarms.get(1));
        assertTrue(TestLogs.has("WebEngage", ENABLED + "enabled}"));
        assertTrue(DeviceOperations.isBatterySaverExclusionGranted(mApp));

        // A few milliseconds pass so that the second test starts at a later time than the first.
        Thread.sleep(5);
        // Only the explicit alarm of the new test fires, which gives the disabled verdict.
        fire(startTest().get(1));
        assertTrue(TestLogs.has("WebEngage", ENABLED + "disabled}"));
        assertFalse(DeviceOperations.isBatterySaverExclusionGranted(mApp));

        // An explicit broadcast with an unknown test id leaves the stored granted status as it is.
        AutostartManager.storeStatus(mApp, true);
        mApp.sendBroadcast(new Intent("com.renbelor.android.ACTION_EXPLICIT_BROADCAST")
                .setComponent(new ComponentName(mApp, AutostartReceiver.class))
                .putExtra("stockholm-test-id", "unknown"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DeviceOperations.isBatterySaverExclusionGranted(mApp));
    }

    @Test
    public void launchSelfStartsTheLauncherActivityAndOnlyXiaomiNeedsTheExclusion() {
        // Robolectric's manufacturer is robolectric, so no exclusion is needed here.
        assertFalse(DeviceOperations.needsBatterySaverExclusion(mApp));
        AutostartDetector.launchSelf(mApp);
        assertEquals(RenbeLorActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Starts a test and returns its two alarms, the implicit one first.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> startTest() {
        for (ShadowAlarmManager.ScheduledAlarm old : shadowOf(mAlarms).getScheduledAlarms()) {
            mAlarms.cancel(old.operation);
        }
        AutostartDetector.initDetection(mApp);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(mAlarms).getScheduledAlarms();
        assertEquals(2, alarms.size());
        // The two are swapped when the later alarm is listed first, so index 0 is always the
        // earlier, implicit one.
        if (alarms.get(0).getTriggerAtMs() > alarms.get(1).getTriggerAtMs()) {
            alarms = java.util.Arrays.asList(alarms.get(1), alarms.get(0));
        }
        return alarms;
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sends the alarm's PendingIntent, then idles the main looper so the broadcast reaches its
        // receiver before the caller asserts.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
