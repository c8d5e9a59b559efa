/*
 * Drives the upgrade-check callbacks, the upgrade job and the stale-check clean-up directly, then
 * asserts on three things: the row's status, the next job's delay as read from the JobScheduler,
 * and the stored upgrade details. Before each test the rows are cleared through UpgradeDb, and the
 * job runs on UpgradeDb's executor. Database work that finishes after a call returns is awaited
 * with TestWait.until.
 */
package com.renbelor.android.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;

import com.renbelor.android.TestWait;
import com.renbelor.android.config.LoopbackServer;
import com.renbelor.android.device.ApplicationBridge;
import com.renbelor.android.upgrade.jobscheduler.UpgradeApiCallbacks;
import com.renbelor.android.upgrade.jobscheduler.UpgradeJob;
import com.renbelor.android.upgrade.statedb.UpgradeCheckEntity;
import com.renbelor.android.util.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * What each API outcome, a running check and the stale-check clean-up do.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeRulesTest {

    /**
     * Name of the API call handed to the callbacks; it is also the path the loopback server should
     * see, as "/" plus this name.
     */
    private static final String API = "app-device-version-upgrade";

    private Application mApp;
    private JobScheduler mScheduler;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mScheduler = mApp.getSystemService(JobScheduler.class);
        // The database comes from a singleton, so rows left by an earlier test are removed before
        // this one asserts on row contents.
        UpgradeDb.clear(mApp);
    }

    @Test
    public void eachApiOutcomeSetsTheCheckAndTheNextSchedule() throws Exception {
        // Writes the offered build into the upgrades folder and hashes the same bytes, so the
        // offer's filesize and checksum match the file on disk and the check can end as available
        // locally.
        byte[] apk = "the new build".getBytes("UTF-8");
        File upgrades = FileHelper.getUpgradesStorageDir(mApp);
        upgrades.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(upgrades, "rummy-2.3.0.apk"))) {
            out.write(apk);
        }
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(apk)) {
            // Each byte becomes two lowercase hex digits, so a byte of -1 gives "ff" and the
            // 32-byte digest gives 64 characters.
            sha.append(String.format("%02x", b));
        }
        // These entities are never stored; the callbacks update the object passed in, and the
        // hours 1 to 4 only keep them apart.
        UpgradeCheckEntity local = check(1);
        new UpgradeApiCallbacks(mApp, local).onApiCallSucceeded(API, local, new AppUpgrade().applyJson(
                "{\"upgrade_available\":true,\"version\":\"2.3.0\",\"link\":\"https://cdn.test/rummy-2.3.0.apk\","
                        + "\"filesize\":" + apk.length + ",\"checksum\":\"" + sha + "\"}"));
        assertEquals(UpgradeStatusCodes.UPGRADE_AVAILABLE_LOCALLY, local.getStatus());
        assertEquals("2.3.0", local.getVersion());
        assertTrue(ApplicationBridge.retrieveAvailableUpgradeDetails(mApp).contains("rummy-2.3.0.apk"));
        // A successful check schedules the next one 360 minutes out.
        assertEquals(360, scheduledMinutes());

        UpgradeCheckEntity none = check(2);
        new UpgradeApiCallbacks(mApp, none).onApiCallSucceeded(API, none, new AppUpgrade().applyJson("{\"upgrade_available\":false}"));
        assertEquals(UpgradeStatusCodes.UPGRADE_NOT_AVAILABLE, none.getStatus());
        assertNull(ApplicationBridge.retrieveAvailableUpgradeDetails(mApp));

        UpgradeCheckEntity empty = check(3);
        // A null response body counts as a failed check, and the retry comes after 60 minutes.
        new UpgradeApiCallbacks(mApp, empty).onApiCallSucceeded(API, empty, null);
        assertEquals(UpgradeStatusCodes.UPGRADE_API_CHECK_FAILED, empty.getStatus());
        assertEquals(60, scheduledMinutes());

        UpgradeCheckEntity failed = check(4);
        // Cancelling first ensures the 60 read below comes from onApiCallFailed and not from the
        // schedule left by the null-response case.
        mScheduler.cancelAll();
        new UpgradeApiCallbacks(mApp, failed).onApiCallFailed(API, failed);
        assertEquals(UpgradeStatusCodes.UPGRADE_API_CHECK_FAILED, failed.getStatus());
        assertEquals(60, scheduledMinutes());
    }

    @Test
    public void aRunningCheckPostponesTheJobAndAnOverdueOneIsCancelled() throws Exception {
        int now = UpgradeProcessManager.getCurrEpochHour();
        try (LoopbackServer server = new LoopbackServer().useAsApi()) {
            // A check started in the current hour counts as still running. The job only postpones
            // itself by 60 minutes and sends no request.
            UpgradeDb.insert(mApp, now, UpgradeStatusCodes.UPGRADE_API_CHECK_STARTED, null, -1);
            runJob();
            assertEquals(60, scheduledMinutes());
            // The sleep gives any stray request time to reach the server before poll finds none.
            Thread.sleep(300);
            assertNull(server.poll());

            UpgradeDb.clear(mApp);
            // A check that started two hours ago is overdue. The job marks it cancelled, calls the
            // API, and stores the new result in a row at the current hour.
            UpgradeDb.insert(mApp, now - 2, UpgradeStatusCodes.UPGRADE_API_CHECK_STARTED, null, -1);
            server.response = "{\"upgrade_available\":false}";
            runJob();
            assertEquals("/" + API, server.take().path);
            // The job's database writes finish after runJob returns, so both statuses are polled
            // until they appear.
            assertTrue(TestWait.until(() -> statusAt(now - 2) == UpgradeStatusCodes.UPGRADE_API_CHECK_CANCELLED
                    && statusAt(now) == UpgradeStatusCodes.UPGRADE_NOT_AVAILABLE));
        }
    }

    @Test
    public void staleAndSupersededChecksAreDeleted() throws Exception {
        int now = UpgradeProcessManager.getCurrEpochHour();
        // Of these seven rows, the clean-up is expected to delete the ones at now-3, now-5 and
        // now-6 and to keep the other four.
        UpgradeDb.insert(mApp, now - 1, UpgradeStatusCodes.UPGRADE_API_CHECK_STARTED, null, -1);
        UpgradeDb.insert(mApp, now - 3, UpgradeStatusCodes.UPGRADE_API_CHECK_FAILED, null, -1);
        UpgradeDb.insert(mApp, now - 4, UpgradeStatusCodes.UPGRADE_AVAILABLE_LOCALLY, "2.4.0", -1);
        UpgradeDb.insert(mApp, now - 5, UpgradeStatusCodes.UPGRADE_AVAILABLE_FOR_DOWNLOAD, "2.3.0", -1);
        UpgradeDb.insert(mApp, now - 6, UpgradeStatusCodes.UPGRADE_DOWNLOAD_IN_PROGRESS, "2.1.0", 7);
        UpgradeDb.insert(mApp, now - 7, UpgradeStatusCodes.UPGRADE_DOWNLOAD_IN_PROGRESS, "2.1.0", -1);
        UpgradeDb.insert(mApp, now - 8, UpgradeStatusCodes.UPGRADE_DOWNLOAD_IN_PROGRESS, "2.5.0", 8);

        UpgradeProcessManager.cancelStaleUpgradeChecks(mApp);

        Set<Integer> kept = new HashSet<>();
        kept.add(now - 1);
        kept.add(now - 4);
        kept.add(now - 7);
        kept.add(now - 8);
        // Comparing sets of start hours ignores row order, and polling allows the deletions to
        // finish asynchronously.
        assertTrue(TestWait.until(() -> {
            Set<Integer> hours = new HashSet<>();
            for (UpgradeCheckEntity row : UpgradeDb.rows(mApp)) {
                hours.add(row.getStartHour());
            }
            return hours.equals(kept);
        }));
    }

    private void runJob() throws Exception {
        // Runs the job on UpgradeDb's executor and waits for run() to return.
        UpgradeDb.offMain(() -> {
            new UpgradeJob(mApp).run();
            return null;
        });
    }

    private UpgradeStatusCodes statusAt(int hour) throws Exception {
        for (UpgradeCheckEntity row : UpgradeDb.rows(mApp)) {
            if (row.getStartHour() == hour) {
                return row.getStatus();
            }
        }
        // Gives null when no row has that hour yet, so the conditions in statusAt-based waits stay
        // false until the row is written.
        return null;
    }

    private long scheduledMinutes() {
        // Reads the job with id 0 and converts its delay from milliseconds to minutes, so
        // 21,600,000 becomes 360.
        return mScheduler.getPendingJob(0).getMinLatencyMillis() / 60000L;
    }

    private static UpgradeCheckEntity check(int hour) {
        // Builds a check in the started state, as the callbacks receive it while the API call is
        // in progress.
        return new UpgradeCheckEntity(hour, UpgradeStatusCodes.UPGRADE_API_CHECK_STARTED);
    }
}
