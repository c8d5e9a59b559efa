/*
 * Launches activities under Robolectric and inspects the captured logs and flags. The logs show
 * whether a Unity game activity triggered the analytics and instance-id calls, and DeviceInfo
 * shows whether the foreground flag follows resume and pause. The tests also check that
 * finishAllActivities reaches every tracked activity, and that starting the log saver writes
 * nothing to the external Logs folder.
 */
package com.renbelor.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.belrolio.rummyapp.RenbeLorActivity;
import com.renbelor.android.TestLogs;
import com.renbelor.android.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Which activities run the Unity start-up routines, the foreground flag, and no saved logs on a
 * production build.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    /** A game activity further down the Unity player's line. */
    public static class TableActivity extends RenbeLorActivity {}

    @Test
    public void unityActivitiesRunTheRoutinesAndSetTheForegroundFlag() {
        // A plain Activity must not trigger the start-up calls, so neither log line appears yet.
        Robolectric.buildActivity(Activity.class).setup();
        assertFalse(TestLogs.has("WebEngage", "track: Permissions Status"));
        assertFalse(TestLogs.has("FirebaseInstanceId", "getInstanceId"));

        // TableActivity is a subclass of the game activity, so this shows that subclasses run the
        // routines too.
        ActivityController<TableActivity> table = Robolectric.buildActivity(TableActivity.class).setup();
        assertTrue(TestLogs.has("WebEngage", "track: Permissions Status"));
        assertTrue(TestLogs.has("WebEngage", "track: Interested Names"));
        assertTrue(TestLogs.has("FirebaseInstanceId", "getInstanceId"));
        assertTrue(DeviceInfo.getInstance().isInForeground());
        table.pause();
        // Pausing the only resumed activity clears the foreground flag.
        assertFalse(DeviceInfo.getInstance().isInForeground());
    }

    @Test
    public void finishAllActivitiesFinishesEveryTrackedOne() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        Activity game = Robolectric.buildActivity(RenbeLorActivity.class).setup().get();
        // Both the plain activity and the game activity are tracked, and both are finished.
        ActivityTracker.getInstance().finishAllActivities();
        assertTrue(plain.isFinishing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void productionBuildSavesNoLogs() {
        Application app = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted, so an empty Logs folder cannot be blamed on
        // missing storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LogSaver.startSavingLogs(app);
        File[] logs = app.getExternalFilesDir("Logs").listFiles();
        // listFiles gives null when the folder was never created, and that is counted as zero
        // files.
        assertEquals(0, logs == null ? 0 : logs.length);
    }
}
