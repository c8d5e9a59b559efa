/*
 * Starts the launcher activity under the app's own manifest Application and checks the production
 * start path. The launch event must reach each analytics library's log, the follow-up events must
 * be tracked, and no banner toast may appear. Configuration changes must also be handled by the
 * running activity instead of recreating it.
 */
package com.renbelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.belrolio.rummyapp.RenbeLorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * The app's start: the Application from the manifest, then the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAndSendsTheLaunchEventAndRunsTheUnityRoutines() {
        // No @Config application is given, so Robolectric uses the Application named in the
        // manifest.
        Robolectric.buildActivity(RenbeLorActivity.class).setup();

        // Each check matches a message prefix under one tag, so params after os=Android may come
        // in any order.
        assertTrue(TestLogs.has("WebEngage", "track: Application Launch {os=Android"));
        assertTrue(TestLogs.has("AppsFlyerLib", "trackEvent: Application Launch {os=Android"));
        assertTrue(TestLogs.has("FirebaseAnalytics", "logEvent: Application Launch"));
        assertTrue(TestLogs.has("WebEngage", "track: Permissions Status"));
        assertTrue(TestLogs.has("WebEngage", "track: Interested Names"));
        // A production build shows no build banner.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void configurationChangesReachTheSameActivity() throws Exception {
        ActivityController<RenbeLorActivity> controller = Robolectric.buildActivity(RenbeLorActivity.class).setup();
        RenbeLorActivity activity = controller.get();
        // DEBUG is off, so the diff's log is silent: read the baseline it diffs against.
        Field baseline = RenbeLorActivity.class.getDeclaredField("mConfiguration");
        baseline.setAccessible(true);

        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The baseline is read just before each change, so each diff is taken against what the
        // activity held at that moment.
        Configuration beforeRotation = (Configuration) baseline.get(activity);
        controller.configurationChange(rotated);
        Configuration arabic = new Configuration(activity.getResources().getConfiguration());
        arabic.setLocale(new Locale("ar"));
        Configuration beforeLocale = (Configuration) baseline.get(activity);
        controller.configurationChange(arabic);

        // The controller still holds the same instance, which shows the activity took both changes
        // without being recreated.
        assertSame(activity, controller.get());
        // A nonzero result after masking means the baseline and the rotated configuration differ
        // in orientation.
        assertNotEquals(0, beforeRotation.diff(rotated) & ActivityInfo.CONFIG_ORIENTATION);
        assertNotEquals(0, beforeLocale.diff(arabic) & ActivityInfo.CONFIG_LOCALE);
    }
}
