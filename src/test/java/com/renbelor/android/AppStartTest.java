package com.renbelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrolio.rummyapp.RenbeLorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: the Application from the manifest, then the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAndSendsTheLaunchEventAndRunsTheUnityRoutines() {
        Robolectric.buildActivity(RenbeLorActivity.class).setup();

        assertTrue(TestLogs.has("WebEngage", "track: Application Launch {os=Android"));
        assertTrue(TestLogs.has("AppsFlyerLib", "trackEvent: Application Launch {os=Android"));
        assertTrue(TestLogs.has("FirebaseAnalytics", "logEvent: Application Launch"));
        assertTrue(TestLogs.has("WebEngage", "track: Permissions Status"));
        assertTrue(TestLogs.has("WebEngage", "track: Interested Names"));
        // A production build shows no build banner.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
