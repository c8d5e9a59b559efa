/*
 * Sends a one-time launch attribution report once both a device identifier and a token have been
 * set on the shared singleton, in either order. Each setter stores its value and calls
 * sendAttributionInfo. That method stops unless both values are present, the state is unattributed
 * and stored attribution data exists; otherwise it posts an API request on the API handler and
 * marks the state waiting. The API callbacks move the state to done on success or back to
 * unattributed on failure, so a later setter call can send again. On the first run after an
 * install or reinstall it also dispatches a "First Launch" event.
 */
package com.renbelor.android.device;

import android.content.Context;
import android.util.Log;

import com.renbelor.android.api.ApiCallbacks;
import com.renbelor.android.api.ApiClient;
import com.renbelor.android.config.RenbeLorConfig;
import com.renbelor.android.device.install.InstallIdManager;
import com.renbelor.android.device.install.StoredAttributionInfo;
import com.renbelor.android.handlers.HandlerManager;
import com.renbelor.android.handlers.HandlerType;
import com.renbelor.android.tracker.EventDispatcher;
import com.renbelor.android.tracker.TrackableEvent;

import java.util.HashMap;
import java.util.Map;

public class AttributionInfo implements ApiCallbacks<ApiClient.IGNORE_RESPONSE> {
    private static final AttributionInfo INSTANCE = new AttributionInfo();

    /**
     * State moves from unattributed to waiting when a request is posted, then to done on success
     * or back to unattributed on failure.
     */
    private static final int ATTRIBUTION_STATE_UNATTRIBUTED = 1;
    private static final int ATTRIBUTION_STATE_WAITING = 2;
    private static final int ATTRIBUTION_STATE_DONE = 3;

    private static final HandlerManager mHandlerManager = HandlerManager.getInstance();
    private static final String TAG = getTag();

    private String mDeviceId;
    private String mToken;
    private int mAttributionState;

    private AttributionInfo() {
        mDeviceId = null;
        mToken = null;
        mAttributionState = ATTRIBUTION_STATE_UNATTRIBUTED;
    }

    /**
     * Either setter triggers a send attempt; only the call that completes the pair of device id
     * and token can actually send.
     */
    public void setDeviceId(Context context, String deviceId) {
        logd("Set Device ID");
        mDeviceId = deviceId;
        sendAttributionInfo(context);
    }

    public void setToken(Context context, String token) {
        logd("Set Token");
        mToken = token;
        sendAttributionInfo(context);
    }

    public static AttributionInfo getInstance() {
        return INSTANCE;
    }

    //Sends attribution info to backend once both device id and token are set
    private void sendAttributionInfo(Context context) {
        if(mToken == null) {
            return;
        }
        if(mDeviceId == null) {
            return;
        }
        // Blocks a second request while one is in flight or after one succeeded; only
        // onApiCallFailed reopens it.
        if(mAttributionState != ATTRIBUTION_STATE_UNATTRIBUTED) {
            return;
        }

        Map<String, String> attributionInfoMap = StoredAttributionInfo.getAsMap(context);
        //If there is no attribution info, do not attempt to send it
        if(attributionInfoMap == null) {
            return;
        }

        final DeviceInfo deviceInfo = DeviceInfo.getInstance();

        // The run type feeds the is_install parameter and decides whether the first-launch event
        // is sent.
        final RunType runType = InstallIdManager.getInstance().getRunType(context);
        logd("RunType = " + runType);
        ApiClient.Builder builder = new ApiClient.Builder();
        // The request merges the stored attribution map with app and device details, the device id
        // and the token, and reports its result back through this object's callbacks.
        builder.setApiDomain(RenbeLorConfig.getApiUri())
                .setApiName("android-launch-data")
                .addApiParameters(attributionInfoMap)
                .addApiParameter("app_name", deviceInfo.getAppFullName())
                .addApiParameter("device_id", mDeviceId)
                .addApiParameter("device_name", deviceInfo.getModel())
                .addApiParameter("os_version", deviceInfo.getReleaseVersion())
                .addApiParameter("app_version", deviceInfo.getAppVersion())
                .addApiParameter("firebase_token", mToken)
                .addApiParameter("is_install", String.valueOf(runType.getCode()))
                .setCallback(this);
        mHandlerManager.post(HandlerType.TYPE_API, builder.build());

        // Set right after posting, so further setter calls return early until a callback resolves
        // the request.
        mAttributionState = ATTRIBUTION_STATE_WAITING;

        // Track the first launch after an install or reinstall
        if(runType == RunType.FIRST_RUN_AFTER_INSTALL || runType == RunType.FIRST_RUN_AFTER_REINSTALL) {
            TrackableEvent trackableEvent = new TrackableEvent("First Launch");
            // The event gets its own copy of the attribution map plus app and device details, but
            // not the device id or token.
            trackableEvent.addMultipleParams(new HashMap<>(attributionInfoMap))
                    .addParam("app_name", deviceInfo.getAppFullName())
                    .addParam("device_name", deviceInfo.getModel())
                    .addParam("os_version", deviceInfo.getReleaseVersion())
                    .addParam("app_version", deviceInfo.getAppVersion())
                    .addParam("is_install", String.valueOf(runType.getCode()));
            EventDispatcher.getInstance().dispatchEvent(trackableEvent);
        }
    }

    public String getAsQueryParamString(Context context) {
        return StoredAttributionInfo.getAsQueryParamString(context);
    }

    @Override
    public void onApiCallSucceeded(String callId, Object rawRequest, ApiClient.IGNORE_RESPONSE response) {
        mAttributionState = ATTRIBUTION_STATE_DONE;
    }
    @Override
    public void onApiCallFailed(String callId, Object rawRequest) {
        // No retry is scheduled on failure; the next setDeviceId or setToken call sends the report
        // again.
        mAttributionState = ATTRIBUTION_STATE_UNATTRIBUTED;
    }
    private static String getTag()
    {
        // "STO/AttributionInfo" is 19 characters, within the 23-character limit, so it is never
        // cut.
        String rawTag = "STO/" + AttributionInfo.class.getSimpleName();
        return (rawTag.length() <= 23 ? rawTag : (rawTag.substring(0, 22) + "+"));
    }
    private static void logd(String message)
    {
    }
    private static void logd()
    {
    }
    private static void logi(String message)
    {
        Log.i(TAG, message);
    }
    private static void logi()
    {
        logi("TS:" + System.currentTimeMillis());
    }
}
