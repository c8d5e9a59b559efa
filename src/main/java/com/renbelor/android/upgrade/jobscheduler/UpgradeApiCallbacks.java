/*
 * Handles the outcome of the upgrade-availability API call for one UpgradeCheckEntity. A
 * successful reply either finds an earlier downloaded file that FileHelper accepts for the
 * reported size and checksum, or schedules a download. Either way the upgrade details are saved
 * through ApplicationBridge, while a negative reply clears them. Every handled outcome records a
 * status on the entity, posts an UpdateCheck to the database handler and schedules the next
 * availability check, with a delay chosen by success or failure.
 */
package com.renbelor.android.upgrade.jobscheduler;

import android.content.Context;
import android.util.Log;

import com.renbelor.android.api.ApiCallbacks;
import com.renbelor.android.device.ApplicationBridge;
import com.renbelor.android.handlers.HandlerManager;
import com.renbelor.android.handlers.HandlerType;
import com.renbelor.android.upgrade.AppUpgrade;
import com.renbelor.android.upgrade.UpgradeCheckConstants;
import com.renbelor.android.upgrade.UpgradeProcessManager;
import com.renbelor.android.upgrade.UpgradeStatusCodes;
import com.renbelor.android.upgrade.statedb.UpgradeCheckEntity;
import com.renbelor.android.upgrade.statedb.dbops.UpdateCheck;
import com.renbelor.android.util.FileHelper;

import java.io.File;

public class UpgradeApiCallbacks implements ApiCallbacks<AppUpgrade> {

    private Context mContext;
    /**
     * The check that started this call; it is also the entity handed to scheduleDownload.
     */
    private UpgradeCheckEntity mCheckEntity;

    public UpgradeApiCallbacks(final Context context, final UpgradeCheckEntity checkEntity) {
        this.mContext = context;
        this.mCheckEntity = checkEntity;
    }

    private static final HandlerManager mHandlerManager = HandlerManager.getInstance();

    @Override
    public void onApiCallSucceeded(final String apiEndPoint, final Object inboundObject, final AppUpgrade result) {
        logd("API call[" + apiEndPoint + "] succeeded: " + inboundObject + " Out: " + result);
        // Replies for another endpoint or without an UpgradeCheckEntity are only logged: nothing
        // is saved and no further check is scheduled from here.
        if (apiEndPoint.equals(UpgradeApiConstants.API_ENDPOINT) && inboundObject instanceof UpgradeCheckEntity) {
            final UpgradeCheckEntity checkEntity = (UpgradeCheckEntity) inboundObject;
            if (result != null) {
                logd("Checked for upgrade. Result = " + result);
                if (result.isUpgradable()) {
                    final File srcFile = new File(FileHelper.getUpgradesStorageDir(mContext), result.getFileName());
                    final File dstFile = srcFile;
                    logd("onApiCallSucceeded: Processing: src = " + srcFile.getAbsolutePath() + " dst = " + dstFile.getAbsolutePath());
                    // Given the reported file size and checksum. A non-null return is taken as a
                    // usable earlier download and its name becomes the local name, while null
                    // leads to scheduling a download.
                    final File oldDownloadedFile = FileHelper.processDownloadedFile(mContext, srcFile, dstFile, result.getFileSize(), result.getChecksum());
                    if (oldDownloadedFile != null) {
                        logd("Previous download is available.");
                        // Set before toJson below so the saved details carry the local file name.
                        result.setLocalName(oldDownloadedFile.getName());
                        checkEntity.setStatus(UpgradeStatusCodes.UPGRADE_AVAILABLE_LOCALLY);
                    } else {
                        logd("Proceeding to download.");
                        checkEntity.setStatus(UpgradeStatusCodes.UPGRADE_AVAILABLE_FOR_DOWNLOAD);
                        UpgradeProcessManager.scheduleDownload(mContext, mCheckEntity, result);
                    }
                    ApplicationBridge.saveAvailableUpgradeDetails(mContext, result.toJson());
                    checkEntity.setVersion(result.getNewVersion().toString());
                } else {
                    ApplicationBridge.removeAvailableUpgradeDetails(mContext);
                    logi("No upgrade available.");
                    checkEntity.setStatus(UpgradeStatusCodes.UPGRADE_NOT_AVAILABLE);
                }
                // Only the non-null path stamps the update time; a null reply records the failure
                // without it.
                checkEntity.setUpdatedAsNow();
                mHandlerManager.post(HandlerType.TYPE_DATABASE, new UpdateCheck(mContext, checkEntity));
                UpgradeProcessManager.scheduleUpgradeAvailabilityCheck(mContext, UpgradeCheckConstants.SCHEDULE_DELAY_API_SUCCEEDED);
            } else {
                logd("Upgrade API returned null. Rescheduling.");
                checkEntity.setStatus(UpgradeStatusCodes.UPGRADE_API_CHECK_FAILED);
                mHandlerManager.post(HandlerType.TYPE_DATABASE, new UpdateCheck(mContext, checkEntity));
                // Both failure paths share this delay, so a null reply is retried like an
                // unreachable API.
                UpgradeProcessManager.scheduleUpgradeAvailabilityCheck(mContext, UpgradeCheckConstants.SCHEDULE_DELAY_API_FAILED);
            }
        } else {
            logd("...but sanity checks failed.");
        }
    }

    @Override
    public void onApiCallFailed(final String apiEndPoint, final Object inboundObject) {
        logd("API call[" + apiEndPoint + "] failed: " + inboundObject);
        // Same sanity rule as the success path; a matching failure always marks the check failed
        // and retries with the failure delay.
        if (apiEndPoint.equals(UpgradeApiConstants.API_ENDPOINT) && inboundObject instanceof UpgradeCheckEntity) {
            final UpgradeCheckEntity checkInstance = (UpgradeCheckEntity) inboundObject;
            logd("Could not contact upgrade API. Rescheduling.");
            checkInstance.setStatus(UpgradeStatusCodes.UPGRADE_API_CHECK_FAILED);
            mHandlerManager.post(HandlerType.TYPE_DATABASE, new UpdateCheck(mContext, checkInstance));
            UpgradeProcessManager.scheduleUpgradeAvailabilityCheck(mContext, UpgradeCheckConstants.SCHEDULE_DELAY_API_FAILED);
        } else {
            logd("But sanity checks failed.");
        }
    }

    private static final String TAG = getTag();

    /**
     * Android log tags are limited to 23 characters; longer names are cut to 22 and marked with a
     * plus. Here 'STO/UpgradeApiCallbacks' is exactly 23 and is used unchanged.
     */
    private static String getTag() {
        final String clazz = "STO/" + UpgradeApiCallbacks.class.getSimpleName();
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
