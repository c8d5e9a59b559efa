/*
 * Checks what the trackers receive for events dispatched through EventDispatcher. Each tracker's
 * output is read from Robolectric's log under its tag, and the internal tracker's output from the
 * requests a LoopbackServer records. setUp registers a fresh RecordingTracker for every test, and
 * the permission and package tests read back its last event of a given name. The app under test is
 * the Lite production build, so only Device Info events reach the internal tracker, which queues
 * them until flushed.
 */
package com.renbelor.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.renbelor.android.RecordingTracker;
import com.renbelor.android.TestCerts;
import com.renbelor.android.TestLogs;
import com.renbelor.android.config.LoopbackServer;
import com.renbelor.android.device.InterestedNames;
import com.renbelor.android.init.ActivityInitializer;
import com.renbelor.android.tracker.internal.InternalTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Events as the app's start wires them, on a production build (the manifest's package).
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    private Application mApp;
    private RecordingTracker mRecorder;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mRecorder = new RecordingTracker();
        EventDispatcher.getInstance().registerTracker(mRecorder);
    }

    @Test
    public void launchEventCarriesDeviceParamsAndItsTimeBucket() {
        String launch = null;
        // The launch event is tracked during the app's start, before the test runs. The loop keeps
        // the last matching AppsFlyer log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
            if (item.msg.startsWith("trackEvent: Application Launch ")) {
                launch = item.msg;
            }
        }
        assertNotNull(launch);
        for (String key : new String[]{"os=Android", "manufacturer=", "brand=", "model=", "cpu=",
                "release=", "devicetype=phone", "density=", "platform=RenbeLor-Android-Lite-Prod"}) {
            assertTrue(key, launch.contains(key));
        }
        // Pulls the measured start time and its bucket label out of the logged parameter map,
        // where the bucket is the last entry and the time comes just before it.
        Matcher m = Pattern.compile("timetaken=(\\d+), bucket=([^}]+)}").matcher(launch);
        assertTrue(m.find());
        long taken = Long.parseLong(m.group(1));
        // Upper bounds are inclusive. For example, 100 gives 02-below 100ms, 101 gives 03-between
        // 100-500ms and 750 gives 04-between 500ms-1s.
        String expected = taken <= 100 ? "02-below 100ms" : taken <= 500 ? "03-between 100-500ms"
                : taken <= 1000 ? "04-between 500ms-1s" : taken <= 2000 ? "05-between 1-2s"
                : taken <= 5000 ? "06-between 2-5s" : "07-above 5s";
        assertEquals(expected, m.group(2));
        assertTrue(TestLogs.has("WebEngage", "track: Application Launch {os=Android"));
        assertTrue(TestLogs.has("FirebaseAnalytics", "logEvent: Application Launch {"));
    }

    @Test
    public void ticketSizeBecomesRevenueOnlyWhenItIsANumber() {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // A numeric ticket size is copied as af_revenue for AppsFlyer, and as value with currency
        // INR for Firebase.
        dispatcher.dispatchEvent(new TrackableEvent("Deposit Completed").addParam("ticketsize", 250));
        assertTrue(TestLogs.has("AppsFlyerLib", "trackEvent: Deposit Completed {ticketsize=250, af_revenue=250"));
        String firebase = lastLog("FirebaseAnalytics", "logEvent: Deposit Completed ");
        assertTrue(firebase.contains("value=250") && firebase.contains("currency=INR"));
        // AppsFlyer's revenue key stays with AppsFlyer.
        assertFalse(firebase.contains("af_revenue"));

        // A string that parses as a number is converted the same way.
        dispatcher.dispatchEvent(new TrackableEvent("Bet Placed").addParam("ticketsize", "120"));
        assertTrue(TestLogs.has("AppsFlyerLib", "trackEvent: Bet Placed {ticketsize=120, af_revenue=120"));
        assertTrue(lastLog("FirebaseAnalytics", "logEvent: Bet Placed ").contains("value=120"));

        // A string that is not a number is passed on as it is, with no revenue, value or currency
        // added.
        dispatcher.dispatchEvent(new TrackableEvent("Bet Lost").addParam("ticketsize", "a lot"));
        assertTrue(TestLogs.has("AppsFlyerLib", "trackEvent: Bet Lost {ticketsize=a lot}"));
        String notConverted = lastLog("FirebaseAnalytics", "logEvent: Bet Lost ");
        assertFalse(notConverted.contains("value=") || notConverted.contains("currency="));
    }

    @Test
    public void fourEventsAlsoGoOutUnderTheStandardNames() {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // Each of the first four events is also expected under a standard AppsFlyer name and a
        // standard Firebase name, listed in the arrays below. Game-Over has no standard name and
        // reaches Firebase as Game_Over, with its hyphen turned into an underscore.
        dispatcher.dispatchEvent(new TrackableEvent("Deposit Completed"));
        dispatcher.dispatchEvent(new TrackableEvent("Registered"));
        dispatcher.dispatchEvent(new TrackableEvent("Deposit Attempted"));
        dispatcher.dispatchEvent(new TrackableEvent("Logged In").addParam("username", "player7"));
        dispatcher.dispatchEvent(new TrackableEvent("Game-Over"));

        for (String af : new String[]{"af_purchase", "af_complete_registration", "af_initiated_checkout", "af_login"}) {
            assertTrue(af, TestLogs.has("AppsFlyerLib", "trackEvent: " + af + " "));
        }
        for (String fb : new String[]{"ecommerce_purchase", "generate_lead", "begin_checkout", "login", "Game_Over"}) {
            assertTrue(fb, TestLogs.has("FirebaseAnalytics", "logEvent: " + fb + " "));
        }
    }

    @Test
    public void loginAndLogoutReachWebEngageAndAppsFlyer() {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // The WebEngage login is process-wide: start logged out.
        dispatcher.dispatchEvent(new TrackableEvent("Logged Out"));
        // Clearing the log keeps the reset's own lines from satisfying the asserts below.
        ShadowLog.clear();
        dispatcher.dispatchEvent(new TrackableEvent("Logged In").addParam("username", "player7"));
        assertTrue(TestLogs.has("WebEngage", "login: player7"));
        assertTrue(TestLogs.has("AppsFlyerLib", "setCustomerUserId: player7"));
        assertTrue(TestLogs.has("WebEngage", "track: Logged In {username=player7}"));

        dispatcher.dispatchEvent(new TrackableEvent("Logged Out"));
        assertTrue(TestLogs.has("WebEngage", "logout"));
        // No params: the name-only call.
        assertTrue(TestLogs.has("WebEngage", "track: Logged Out"));
        assertFalse(TestLogs.has("WebEngage", "track: Logged Out {"));
    }

    @Test
    public void deviceInfoGoesOnlyToTheInternalTrackerWhichPostsIt() throws Exception {
        // The server records each request it gets, and try-with-resources closes it when the test
        // ends.
        try (LoopbackServer server = new LoopbackServer().useAsApi()) {
            EventDispatcher.getInstance().dispatchEvent(new TrackableEvent("Device Info").addParam("model", "x"));
            assertFalse(TestLogs.has("WebEngage", "track: Device Info"));
            assertFalse(TestLogs.has("AppsFlyerLib", "trackEvent: Device Info"));
            assertFalse(TestLogs.has("FirebaseAnalytics", "logEvent: Device Info"));

            // The internal tracker's post carries the event name and its params as JSON fields.
            LoopbackServer.Request request = server.take();
            assertEquals("POST", request.method);
            assertEquals("/record-event", request.path);
            assertTrue(request.contentType.startsWith("application/json"));
            assertTrue(request.body.contains("\"eventname\":\"Device Info\""));
            assertTrue(request.body.contains("\"model\":\"x\""));
        }
    }

    @Test
    public void internalTrackerQueuesUntilFlushedAndTakesOnlyDeviceInfoOnProduction() throws Exception {
        try (LoopbackServer server = new LoopbackServer().useAsApi()) {
            InternalTracker tracker = new InternalTracker();
            // On production, only Device Info is accepted.
            assertFalse(tracker.canAccept(new TrackableEvent("Logged In")));
            assertTrue(tracker.canAccept(new TrackableEvent("Device Info")));

            tracker.trackEvent(new TrackableEvent("Device Info"));
            tracker.trackEvent(new TrackableEvent("Device Info"));
            // Two events are tracked, and 300 ms later the server still has no request, because
            // tracking only queues them.
            Thread.sleep(300);
            assertNull(server.poll());

            // flush sends the queued events, one request for each.
            tracker.flush();
            assertEquals("/record-event", server.take().path);
            assertEquals("/record-event", server.take().path);
        }
    }

    @Test
    public void permissionsStatusHasOneEntryPerListedPermission() {
        ActivityInitializer.dispatchPermissionStatus(mApp);
        // Before any grant, phone is false. The grant below shows that READ_PHONE_STATE is the
        // permission behind it.
        assertEquals(false, mRecorder.last("Permissions Status").getParam("phone"));

        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityInitializer.dispatchPermissionStatus(mApp);

        TrackableEvent status = mRecorder.last("Permissions Status");
        // There is one parameter in all, so phone is the only listed permission.
        assertEquals(1, status.getNumberOfParams());
        assertEquals(true, status.getParam("phone"));
    }

    @Test
    public void interestedNamesListsTheWatchedAppsInstalled() {
        // Installs two watched packages, one of them with no installer recorded, and one unwatched
        // package.
        install("com.octro.rummy", "com.android.vending");
        install("com.deccan.rummy", null);
        install("com.example.notwatched", "com.android.vending");

        InterestedNames.process(mApp);

        TrackableEvent names = mRecorder.last("Interested Names");
        // Only the two watched packages appear, each with the value Found. They are keyed as
        // package/installer, with Unknown where no installer is set.
        assertEquals(2, names.getNumberOfParams());
        assertEquals("Found", names.getParam("com.octro.rummy/com.android.vending"));
        assertEquals("Found", names.getParam("com.deccan.rummy/Unknown"));
    }

    private void install(String packageName, String installer) {
        shadowOf(mApp.getPackageManager()).installPackage(TestCerts.packageInfo(packageName));
        // The installer is set only when one is given, so null leaves the package without one.
        if (installer != null) {
            mApp.getPackageManager().setInstallerPackageName(packageName, installer);
        }
    }

    /**
     * Returns the last log of the tag that starts with the prefix, and fails with that prefix as
     * the message when none does.
     */
    private static String lastLog(String tag, String start) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                found = item.msg;
            }
        }
        assertNotNull(start, found);
        return found;
    }
}
