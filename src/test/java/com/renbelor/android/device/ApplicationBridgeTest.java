/*
 * Checks that the settings the bridge keeps for the game are stored and read back for the same
 * context. It covers two download preferences that default to allowed, an upgrade-details string
 * that reads back as null once removed, and a running download id that reads back as -1 when none
 * is saved.
 */
package com.renbelor.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings the game reads and writes through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationBridgeTest {

    @Test
    public void settingsReadBackWithTheirDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ApplicationBridge.canDownloadOnMobile(app));
        assertTrue(ApplicationBridge.canDownloadWhileRoaming(app));
        // The first flag is mobile data and the second roaming, as the two reads after it show.
        ApplicationBridge.setDownloadPreferenceAspects(app, false, true);
        assertFalse(ApplicationBridge.canDownloadOnMobile(app));
        assertTrue(ApplicationBridge.canDownloadWhileRoaming(app));

        // The string is stored and returned as given.
        ApplicationBridge.saveAvailableUpgradeDetails(app, "{\"version\":\"2.2.0\"}");
        assertEquals("{\"version\":\"2.2.0\"}", ApplicationBridge.retrieveAvailableUpgradeDetails(app));
        ApplicationBridge.removeAvailableUpgradeDetails(app);
        assertNull(ApplicationBridge.retrieveAvailableUpgradeDetails(app));

        // -1 when no id has been saved, and again after removal.
        assertEquals(-1, ApplicationBridge.retrieveRunningDownloadIdentifier(app));
        ApplicationBridge.saveRunningDownloadIdentifier(app, 7);
        assertEquals(7, ApplicationBridge.retrieveRunningDownloadIdentifier(app));
        ApplicationBridge.removeRunningDownloadIdentifier(app);
        assertEquals(-1, ApplicationBridge.retrieveRunningDownloadIdentifier(app));
    }
}
