/*
 * Drives the periodic app upgrade check. initUpgradeCheck registers UpgradeCheckReceiver on the
 * local broadcast bus and then sends the broadcast that makes the receiver schedule the first
 * check; the system later runs UpgradeJobService after the delay. The order matters, because a
 * broadcast sent before registration would reach no receiver. A static flag shared with the
 * receiver keeps the first check from being scheduled twice within one process.
 * cancelStaleUpgradeChecks prunes stored check records on the database handler, and the download
 * methods pass straight through to UpgradeDownloadManager.
 */
package com.renbelor.android.upgrade;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.handlers.HandlerManager;
import com.renbelor.android.handlers.HandlerType;
import com.renbelor.android.upgrade.jobscheduler.UpgradeJobService;
import com.renbelor.android.upgrade.statedb.UpgradeCheckDatabase;
import com.renbelor.android.upgrade.statedb.UpgradeCheckEntity;
import com.renbelor.android.upgrade.statedb.dbops.DeleteCheck;
import com.renbelor.android.util.Version;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class UpgradeProcessManager {
    /**
     * Handler pool used to post database work, so the table scan and the delete run off the
     * caller's thread.
     */
    private static final HandlerManager sHandlerManager = HandlerManager.getInstance();

    private static final String TAG = getTag();

    /**
     * Held only in memory, so it resets to false when the process restarts and the first check is
     * then scheduled again.
     */
    private static boolean sFirstUpgradeCheckScheduled = false;

    public static void initUpgradeCheck(Context ctx) {
        UpgradeCheckReceiver receiver = new UpgradeCheckReceiver();

        final IntentFilter filter = new IntentFilter();
        filter.addCategory(UpgradeCheckConstants.UPGRADE_CHECK_INTENT_CATEGORY);
        filter.addAction(UpgradeCheckConstants.UPGRADE_CHECK_INTENT_ACTION);
        // Registration must happen before the broadcast below, since LocalBroadcastManager
        // delivers only to receivers already registered.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, filter);

        Intent intent = new Intent(UpgradeCheckConstants.UPGRADE_CHECK_INTENT_ACTION);
        intent.addCategory(UpgradeCheckConstants.UPGRADE_CHECK_INTENT_CATEGORY);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void scheduleUpgradeAvailabilityCheck(final Context ctx, final long delayMinutes) {
        logd("About to schedule Job. delay = " + delayMinutes);
        // Minutes are converted to milliseconds in long arithmetic; for example, the first-check
        // delay of 5 gives 300000 ms and 360 gives 21600000 ms.
        long delayMs = delayMinutes * 60L * 1000L;

        // From Android N on, the check is a JobScheduler job with the fixed id 0, so scheduling
        // again replaces any pending job with that id rather than adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            logi("Scheduling UpgradeAvailabilityCheck [JobScheduler]");
            JobScheduler jobScheduler = ctx.getSystemService(JobScheduler.class);
            JobInfo.Builder builder =
                new JobInfo.Builder(0,
                    new ComponentName(ctx, UpgradeJobService.class));
            builder.setMinimumLatency(delayMs);
            jobScheduler.schedule(builder.build());
        } else {
            logi("Scheduling UpgradeAvailabilityCheck[AlarmManager]");
            // Older versions use a one-shot wake-up alarm set to wall-clock now plus the delay,
            // and it starts UpgradeJobService directly as a service.
            PendingIntent pendingIntent =
                PendingIntent.getService(ctx, 0,
                    new Intent(ctx, UpgradeJobService.class),
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pendingIntent);
        }
    }

    public static void cancelStaleUpgradeChecks(final Context ctx) {
        // The whole scan runs on the database handler, because it reads every stored check from
        // the database.
        HandlerManager.getInstance().post(HandlerType.TYPE_DATABASE, new Runnable() {
            @Override
            public void run() {
                logd("Checking hanging upgrade checks");

                final Version appVersion = new Version(DeviceInfo.getInstance().getAppVersion());

                final List<UpgradeCheckEntity> entitiesToDelete = new ArrayList<>();
                Version lastCheckedVersion = Version.BASE_VERSION;

                UpgradeCheckDatabase db = UpgradeCheckDatabase.getInstance(ctx);
                for (UpgradeCheckEntity entity : db.getDao().getAllChecks()) {
                    // A downloading record is removed only when the installed app version is
                    // already at or above its version and it has a positive download reference.
                    // Any other downloading record is kept untouched.
                    if (entity.getStatus().isDownloading()) {
                        Version upgradeVersion = new Version(entity.getVersion());
                        if (appVersion.compareTo(upgradeVersion) >= 0) {
                            logd("Cancelling/Deleting in-progress check [Version]: " + entity);
                            // current version >= upgraded version
                            long referenceId = entity.getReferenceId();
                            if (referenceId > 0) {
                                UpgradeDownloadManager.cancelDownload(ctx, referenceId);
                                entitiesToDelete.add(entity);
                            }
                        }

                        continue;
                    }

                    // Among records that are waiting to download or have finished, one survives
                    // only if its version is higher than every such record seen before it in the
                    // DAO's order. A null version counts as the base version, which is never above
                    // the running maximum, so that record is deleted. For versions read in the
                    // order 1.2, 1.1, 1.3, the 1.2 and 1.3 records stay and 1.1 is deleted.
                    if (entity.getStatus().canDownload() || entity.getStatus().isCompleted()) {
                        Version upgradeVersion;
                        String upgradeVersionStr = entity.getVersion();
                        if (upgradeVersionStr == null) {
                            upgradeVersion = Version.BASE_VERSION;
                        } else {
                            upgradeVersion = new Version(upgradeVersionStr);
                        }
                        if (upgradeVersion.compareTo(lastCheckedVersion) > 0) {
                            lastCheckedVersion = upgradeVersion;
                            continue;
                        }

                        logd("Deleting completed check [Version]: " + entity);

                        long referenceId = entity.getReferenceId();
                        if (referenceId > 0) {
                            UpgradeDownloadManager.cancelDownload(ctx, referenceId);
                        }

                        entitiesToDelete.add(entity);

                        continue;
                    }

                    if (entity.getStatus().isCheckingApi() || entity.getStatus().isOutOfApiCheck()) {
                        logd("Deleting stale check [Time]: " + entity);
                        // Records still checking the API, or that ended after an API check, are
                        // deleted once more than two whole hours have passed since they started.
                        // With a start hour of 100, hour 103 deletes the record and hour 102 keeps
                        // it.
                        int hourDifference = getCurrEpochHour() - entity.getStartHour();
                        if (hourDifference > 2) {
                            entitiesToDelete.add(entity);
                        }

                        continue;
                    }
                }

                // The delete is queued as a separate task on the same handler after the scan
                // finishes, and it is posted even when the list is empty.
                sHandlerManager.post(HandlerType.TYPE_DATABASE, new DeleteCheck(ctx, entitiesToDelete));
            }
        });
    }

    public static int getCurrEpochHour() {
        return getEpochHour(System.currentTimeMillis());
    }


    /**
     * Counts whole hours elapsed since the fixed reference instant and drops any partial hour. A
     * timestamp 7,200,000 ms after it gives 7200 s, 120 min and so 2 hours, while 7,199,999 ms
     * gives 1 hour.
     */
    private static int getEpochHour(final long timestamp) {
        // this is the start of 2019
        long SOME_EPOCH_MS = 1546300800000L;
        long diffMs = timestamp - SOME_EPOCH_MS;

        long secs = diffMs / 1000L;
        long mins = secs / 60L;
        long hours = mins / 60L;
        return (int) hours;
    }

    public static boolean isFirstUpgradeCheckScheduled() {
        return sFirstUpgradeCheckScheduled;
    }

    /**
     * Called by UpgradeCheckReceiver right after it schedules the first check.
     */
    public static void scheduledFirstUpgradeCheck() {
        sFirstUpgradeCheckScheduled = true;
    }

    public static void restoreDownload(Context ctx) {
        UpgradeDownloadManager.restoreDownload(ctx);
    }

    public static void scheduleDownload(Context ctx, UpgradeCheckEntity checkEntity, AppUpgrade upgrade){
        UpgradeDownloadManager.scheduleDownload(ctx, checkEntity, upgrade);
    }

    public static void cancelDownload(Context ctx, long refId) {
        UpgradeDownloadManager.cancelDownload(ctx, refId);
    }

    /**
     * "STO/UpgradeProcessManager" is 25 characters, so it is cut to "STO/UpgradeProcessMana+" to
     * stay within the 23-character log tag limit.
     */
    private static String getTag() {
        String tag = "STO/" + UpgradeProcessManager.class.getSimpleName();
        if (tag.length() <= 23) {
            return tag;
        } else {
            return tag.substring(0, 22) + "+";
        }
    }

    // Helpers for upgrade-related logs - convenience for debugging
    private static void logd() {
    }

    private static void logd(String msg) {
    }

    private static void logi(String msg) {
        Log.i(TAG, msg);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

}
