/*
 * Handles both test broadcasts from AutostartDetector, matched by the test id extra. The implicit
 * one marks the test as received; the explicit one, arriving later, reads that mark to decide
 * whether autostart worked, reports the result as a tracked event with device details, saves the
 * verdict and deletes the per-test entry.
 */
package com.renbelor.android.device.xiaomi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.tracker.EventDispatcher;
import com.renbelor.android.tracker.TrackableEvent;

import static com.renbelor.android.device.xiaomi.AutostartConstants.AUTOSTART_INTENT_ACTION_EXPLICIT_BROADCAST;
import static com.renbelor.android.device.xiaomi.AutostartConstants.AUTOSTART_INTENT_ACTION_IMPLICIT_BROADCAST;
import static com.renbelor.android.device.xiaomi.AutostartConstants.AUTOSTART_INTENT_EXTRA_TEST_ID;

public class AutostartReceiver extends BroadcastReceiver {

    private static final String TAG = getTag();

    @Override
    public void onReceive(Context context, Intent intent) {
        logd("Received: " + intent.getAction());

        String testId = intent.getStringExtra(AUTOSTART_INTENT_EXTRA_TEST_ID);
        // Broadcasts without a test id do not belong to a detection run and are ignored.
        if (testId == null) {
            logd("Null test ID");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            logd("Null action");
            return;
        }

        // Only the implicit arrival is recorded here; the decision waits for the explicit
        // broadcast.
        if (action.equals(AUTOSTART_INTENT_ACTION_IMPLICIT_BROADCAST)) {
            logd("Received implicit broadcast");
            AutostartManager.storeTestStatus(context, testId, AutostartManager.AUTOSTART_IMPLICIT_RECEIVED);
        } else if (action.equals(AUTOSTART_INTENT_ACTION_EXPLICIT_BROADCAST)) {
            logd("Received explicit broadcast");
            int state = AutostartManager.retrieveTestStatus(context, testId);
            DeviceInfo di = DeviceInfo.getInstance();

            switch (state) {

                // The implicit broadcast reached the app before the explicit one, so autostart is
                // recorded as enabled.
                case AutostartManager.AUTOSTART_IMPLICIT_RECEIVED: {
                    logd("Autostart enabled");
                    EventDispatcher.getInstance().dispatchEvent(
                            new TrackableEvent("Autostart Enabled")
                                    .addParam("manufacturer", di.getManufacturer())
                                    .addParam("brand", di.getBrand())
                                    .addParam("model", di.getModel())
                                    .addParam("autostart", "enabled")
                    );
                    AutostartManager.storeStatus(context, true);
                    break;
                }

                // Still in progress means the explicit broadcast arrived but the implicit one
                // never did, so autostart is recorded as disabled.
                case AutostartManager.AUTOSTART_TEST_INPROGRESS: {
                    logd("Autostart disabled");
                    EventDispatcher.getInstance().dispatchEvent(
                            new TrackableEvent("Autostart Enabled")
                                    .addParam("manufacturer", di.getManufacturer())
                                    .addParam("brand", di.getBrand())
                                    .addParam("model", di.getModel())
                                    .addParam("autostart", "disabled")
                    );
                    AutostartManager.storeStatus(context, false);
                    break;
                }

                // Unknown covers an id with no stored entry, such as a repeated explicit broadcast
                // after the entry was removed; only a log call happens, with no event and no
                // verdict change.
                default: {
                    logd("Invalid test status: " + testId + " " + state);
                }
            }
            // Removed after every explicit broadcast, whatever the state, so a repeated explicit
            // broadcast for the same id falls to the default case unless an implicit one comes
            // first.
            AutostartManager.removeTestStatus(context, testId);
        }
    }

    /***************************************************
     * Log functions Start
     ***************************************************/

    // Return Tag for this Class
    private static String getTag() {
        // "STO/AutostartReceiver" is 21 characters, under the 23 limit, so it is not shortened.
        String clsname = "STO/" + AutostartReceiver.class.getSimpleName();
        return clsname.length() <= 23 ? clsname : clsname.substring(0, 22) + "+";
    }

    private static void logi(String msg) {
        Log.i(TAG, msg);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd(String msg) {
    }

    private static void logd() {
    }

    /***************************************************
     * Log functions End
     ***************************************************/

}
