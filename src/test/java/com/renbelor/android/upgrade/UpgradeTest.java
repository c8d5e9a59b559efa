/*
 * Runs the upgrade check from end to end against a loopback API server. Launching the game
 * activity schedules the job, and starting UpgradeJobService sends the GET request. Each test then
 * waits until the response is stored as one row and the next run is scheduled. The second test
 * shows that an offer whose version cannot be parsed fails the check.
 */
package com.renbelor.android.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;

import com.belrolio.rummyapp.RenbeLorActivity;
import com.renbelor.android.TestWait;
import com.renbelor.android.config.LoopbackServer;
import com.renbelor.android.device.ApplicationBridge;
import com.renbelor.android.upgrade.jobscheduler.UpgradeJobService;
import com.renbelor.android.upgrade.statedb.UpgradeCheckEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The upgrade check from the game's activity to the stored row.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void checkIsScheduledThenTheJobAsksTheApiAndStoresTheResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        try (LoopbackServer server = new LoopbackServer().useAsApi()) {
            // No file with this size and checksum is in the upgrades folder, so the offer is
            // expected to end as available for download rather than available locally.
            server.response = "{\"upgrade_available\":true,\"version\":\"2.2.0\","
                    + "\"link\":\"https://cdn.test/rummy-2.2.0.apk\",\"filesize\":10,\"checksum\":\"00\"}";

            Robolectric.buildActivity(RenbeLorActivity.class).setup();
            // The first check is scheduled 5 minutes after the activity starts, which is 300,000
            // ms.
            assertEquals(5 * 60 * 1000L, scheduler.getPendingJob(0).getMinLatencyMillis());
            // Only the first request in a process schedules.
            scheduler.cancelAll();
            UpgradeProcessManager.initUpgradeCheck(app);
            assertTrue(scheduler.getAllPendingJobs().isEmpty());

            UpgradeJobService service = Robolectric.buildService(UpgradeJobService.class).create().get();
            // onStartJob is called directly with null parameters instead of being started by the
            // scheduler.
            service.onStartJob(null);

            LoopbackServer.Request request = server.take();
            assertEquals("GET", request.method);
            assertEquals("/app-device-version-upgrade", request.path);
            // Each pair must appear somewhere in the query string; the pair is passed as the
            // failure message so a miss names itself.
            for (String param : new String[]{"app_name=RenbeLor-Android-Lite-Prod", "app_version=2.1.94",
                    "device_type=phone", "lang=en"}) {
                assertTrue(param, request.query.contains(param));
            }
            assertFalse(request.query.contains("highest_version"));

            assertTrue(TestWait.until(() -> {
                List<UpgradeCheckEntity> rows = UpgradeDb.rows(app);
                return rows.size() == 1 && rows.get(0).getStatus() == UpgradeStatusCodes.UPGRADE_AVAILABLE_FOR_DOWNLOAD;
            }));
            assertEquals("2.2.0", UpgradeDb.rows(app).get(0).getVersion());
            assertTrue(ApplicationBridge.retrieveAvailableUpgradeDetails(app).contains("\"version\":\"2.2.0\""));
            // After success the next check is 360 minutes away, which is 21,600,000 ms.
            assertEquals(360 * 60 * 1000L, scheduler.getPendingJob(0).getMinLatencyMillis());
            // The job tells the scheduler it is done; the check above is its next run.
            assertTrue(shadowOf(service).getIsJobFinished());
            assertFalse(shadowOf(service).getIsRescheduleNeeded());
        }
    }

    @Test
    public void anOfferWhoseVersionCannotBeReadFailsTheCheckAndRetriesInAnHour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Clearing the rows makes the size-one condition below count only the row written by this
        // run.
        UpgradeDb.clear(app);
        try (LoopbackServer server = new LoopbackServer().useAsApi()) {
            // "2.x" is a version string that Version.isValid rejects, so this offer cannot be
            // accepted.
            server.response = "{\"upgrade_available\":true,\"version\":\"2.x\","
                    + "\"link\":\"http://127.0.0.1/dl/rummy-2.x.apk\",\"checksum\":\"00\",\"filesize\":10}";

            Robolectric.buildService(UpgradeJobService.class).create().get().onStartJob(null);

            assertEquals("/app-device-version-upgrade", server.take().path);
            // The row update and the rescheduling both happen asynchronously, so all of these are
            // polled together; 60 minutes is 3,600,000 ms.
            assertTrue(TestWait.until(() -> {
                List<UpgradeCheckEntity> rows = UpgradeDb.rows(app);
                return rows.size() == 1 && rows.get(0).getStatus() == UpgradeStatusCodes.UPGRADE_API_CHECK_FAILED
                        && scheduler.getPendingJob(0) != null
                        && scheduler.getPendingJob(0).getMinLatencyMillis() == 60 * 60 * 1000L;
            }));
        }
    }
}
