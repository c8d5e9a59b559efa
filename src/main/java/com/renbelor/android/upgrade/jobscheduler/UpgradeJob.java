/*
 * Runs one upgrade-availability cycle. It first expires stale in-flight checks and downloads
 * recorded in the check database, cancelling downloads that have a reference id, and counts those
 * still live. Only when none remain does it insert a new check row and post an API request to the
 * API handler, with UpgradeApiCallbacks bound to the same entity so the reply updates that row and
 * schedules the next cycle. Otherwise it schedules another availability check after the
 * running-check delay.
 */
package com.renbelor.android.upgrade.jobscheduler;

import android.content.Context;
import android.util.Log;

import com.renbelor.android.api.ApiClient;
import com.renbelor.android.config.RenbeLorConfig;
import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.handlers.HandlerManager;
import com.renbelor.android.handlers.HandlerType;
import com.renbelor.android.upgrade.AppUpgrade;
import com.renbelor.android.upgrade.UpgradeCheckConstants;
import com.renbelor.android.upgrade.UpgradeProcessManager;
import com.renbelor.android.upgrade.UpgradeStatusCodes;
import com.renbelor.android.upgrade.statedb.UpgradeCheckDatabase;
import com.renbelor.android.upgrade.statedb.UpgradeCheckEntity;
import com.renbelor.android.upgrade.statedb.dbops.InsertCheck;
import com.renbelor.android.upgrade.statedb.dbops.UpdateCheck;
import com.renbelor.android.util.FileHelper;
import com.renbelor.android.util.Version;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
Instances of this class are started by UpgradeJobService.
 */

public class UpgradeJob implements Runnable {

    private Context mContext;

    public UpgradeJob(final Context context) {
        this.mContext = context;
    }

    private static final HandlerManager mHandlerManager = HandlerManager.getInstance();

    @Override
    public void run() {
        logd("Starting Job.");

        // Cancel any checks which are running for long time
        final int numberOfRunningChecks = trimAndGetRunningTasks(UpgradeStatusCodes.UPGRADE_API_CHECK_STARTED, 1);
        // Cancel any downloads which are running for long hours; production builds allow a longer timeout
        final int numberOfRunningDownloads = trimAndGetRunningTasks(UpgradeStatusCodes.UPGRADE_DOWNLOAD_IN_PROGRESS, DeviceInfo.getInstance().isProdBuild() ? 24 : 1);

        // A live check or download of either kind suppresses a new request.
        if (numberOfRunningChecks == 0 && numberOfRunningDownloads == 0) {
            logd("Scheduling an API check.");
            // The start hour stored here is what later trim passes compare against their timeout.
            final UpgradeCheckEntity newCheck = new UpgradeCheckEntity(UpgradeProcessManager.getCurrEpochHour(), UpgradeStatusCodes.UPGRADE_API_CHECK_STARTED);
            mHandlerManager.post(HandlerType.TYPE_DATABASE, new InsertCheck(mContext, newCheck));

            // newCheck serves as the inbound object, which is what the callbacks' sanity check
            // expects, and is also bound into the callbacks themselves.
            ApiClient client = new ApiClient.Builder()
                    .setApiDomain(RenbeLorConfig.getApiUri())
                    .setApiName(UpgradeApiConstants.API_ENDPOINT)
                    .setOutboundObject(new AppUpgrade())
                    .setInboundObject(newCheck)
                    .addApiParameters(getUpgradeParamsAsMap())
                    .setCallback(new UpgradeApiCallbacks(mContext, newCheck))
                    .build();
            mHandlerManager.post(HandlerType.TYPE_API, client);
        } else {
            logd("API check/download is already running");
            UpgradeProcessManager.scheduleUpgradeAvailabilityCheck(mContext, UpgradeCheckConstants.SCHEDULE_DELAY_API_CHECK_RUNNING);
        }
    }

    /**
     * Counts checks in the given status and retires those whose start hour is more than hours
     * behind the current epoch hour, returning how many remain. For example, with current hour
     * 1000 and hours 1, a start hour of 998 is retired while 999 still counts. A null or empty
     * list yields 0.
     */
    private int trimAndGetRunningTasks(final UpgradeStatusCodes desiredStatus, final int hours) {
        int count = 0;

        final int currHour = UpgradeProcessManager.getCurrEpochHour();
        final List<UpgradeCheckEntity> entityList = UpgradeCheckDatabase.getInstance(mContext).getDao().getChecksByStatus(desiredStatus);
        if (entityList != null && entityList.size() != 0) {
            count = entityList.size();
            for (final UpgradeCheckEntity checkEntity : entityList) {
                logd("Instance: " + checkEntity + " Current Hour: " + currHour);
                // Strictly older than the window; a check exactly hours old survives this pass.
                if (checkEntity.getStartHour() < currHour - hours) {
                    final long refId = checkEntity.getReferenceId();
                    // A positive reference id marks a download that must also be cancelled in
                    // UpgradeProcessManager; otherwise only the status changes.
                    if ( refId > 0) {
                        logd("Cancelling download: " + checkEntity);
                        UpgradeProcessManager.cancelDownload(mContext, refId);
                        checkEntity.setStatus(UpgradeStatusCodes.UPGRADE_DOWNLOAD_CANCELLED);
                    } else {
                        logd("Cancelling API check: " + checkEntity);
                        checkEntity.setStatus(UpgradeStatusCodes.UPGRADE_API_CHECK_CANCELLED);
                    }
                    logd("Removing: " + checkEntity);
                    mHandlerManager.post(HandlerType.TYPE_DATABASE, new UpdateCheck(mContext, checkEntity));
                    // The update is only posted to the database handler, so the count is corrected
                    // locally rather than re-read.
                    count--;
                }
            }
        }
        return count;
    }

    private Map<String, String> getUpgradeParamsAsMap() {
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        final Map<String, String> params = new HashMap<>();
        params.put("app_name", deviceInfo.getAppFullName());
        params.put("app_version", deviceInfo.getAppVersion());
        params.put("android_id", deviceInfo.getDeviceId());
        params.put("device_manufacturer", deviceInfo.getManufacturer());
        params.put("device_model", deviceInfo.getModel());
        params.put("os_version", deviceInfo.getReleaseVersion());
        params.put("device_type", deviceInfo.getDeviceType());
        params.put("lang", "en");

        // Only a non-null version is sent, so the highest_version key is absent when the
        // FileHelper call finds nothing.
        final Version highestVersion = FileHelper.retrieveHighestAvailableVersionAndPurgeAllOthers(mContext);
        if (highestVersion != null) {
            params.put("highest_version", highestVersion.toString());
        }
        return params;
    }

    private static final String TAG = getTag();

    /**
     * Same 23-character tag rule; 'STO/UpgradeJob' is 14 characters and is kept whole.
     */
    private static String getTag() {
        final String clazz = "STO/" + UpgradeJob.class.getSimpleName();
        if (clazz.length() <= 23)
            return clazz;
        else
            return clazz.substring(0, 22) + "+";
    }

    private static void logi(final String message) {
        Log.i(TAG, message);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd(final String message) {
    }

    private static void logd() {
    }

}
