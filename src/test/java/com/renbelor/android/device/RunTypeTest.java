/*
 * Walks one install through every run type by changing the two inputs getRunType reads: the
 * install-id file under the no-backup directory and the version code saved in default preferences.
 * Each call's result depends on what the previous call left behind, so the steps must stay in this
 * order.
 */
package com.renbelor.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renbelor.android.device.install.InstallIdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/**
 * The run type from the install-id file and the version the last run saved.
 */
@RunWith(RobolectricTestRunner.class)
public class RunTypeTest {

    private static final String VERSION_KEY = "stockholm-application-version-code";

    @Test
    public void runTypeTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InstallIdManager manager = InstallIdManager.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        File installId = new File(new File(app.getNoBackupFilesDir(), "Install"), "RenbeLor.txt");

        // Nothing is saved yet, so this first call counts as a fresh install and creates the
        // install-id file.
        assertEquals(RunType.FIRST_RUN_AFTER_INSTALL, manager.getRunType(app));
        assertTrue(installId.exists());
        assertEquals(RunType.NORMAL_APPLICATION_LAUNCH, manager.getRunType(app));

        // The NORMAL result above shows that each call saves the current version. These two stored
        // values bracket it, so it lies above 20100 and below 20200.
        prefs.edit().putInt(VERSION_KEY, 20100).commit();
        assertEquals(RunType.FIRST_RUN_AFTER_UPGRADE, manager.getRunType(app));
        prefs.edit().putInt(VERSION_KEY, 20200).commit();
        assertEquals(RunType.FIRST_RUN_AFTER_DOWNGRADE, manager.getRunType(app));

        assertTrue(installId.delete());
        assertEquals(RunType.FIRST_RUN_AFTER_REINSTALL, manager.getRunType(app));

        prefs.edit().remove(VERSION_KEY).commit();
        assertEquals(RunType.LAUNCH_AFTER_CLEAR_DATA, manager.getRunType(app));

        // The version is removed again because the clear-data call saved it once more, which
        // leaves the rewritten file content as the only difference from that case.
        prefs.edit().remove(VERSION_KEY).commit();
        try (FileWriter writer = new FileWriter(installId)) {
            writer.write("{}");
        }
        assertEquals(RunType.UNKNOWN_INSTALL_STATUS, manager.getRunType(app));
    }
}
