package com.renbelor.android.notification.firebase;

import android.util.Log;

import com.renbelor.android.device.AttributionInfo;
import com.renbelor.android.notification.NotificationDispatcher;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Base Firebase Messaging Service.
 */
public class RenbeLorMessagingService extends FirebaseMessagingService {

    private static final String TAG = getTag();

    public RenbeLorMessagingService() {
        /*
        NOOP
        */
    }

    /**
     * The token is stored before it is published, so receivers reacting to the dispatch can
     * already read it back through FcmTokenManager.
     */
    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        logd("onNewToken(): Token = " + newToken);

        // Store the token so it can be retrieved later
        FcmTokenManager.storeToken(getApplicationContext(), newToken);

        // publish this token to all interested parties
        NotificationDispatcher.getInstance().dispatchToken(newToken);

        // Set this as the current token in AttributionInfo
        AttributionInfo.getInstance().setToken(getApplicationContext(), newToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        logd("Dispatching Notification with contents: [" + remoteMessage.getData().toString() + "]");

        NotificationDispatcher.getInstance().dispatchMessage(remoteMessage);
    }


    /**
     * Private logger stuff
     */

    // Computes the TAG for this class
    private static String getTag() {
        String fullTag = "STO/" + RenbeLorMessagingService.class.getSimpleName();
        int tagLen = fullTag.length();
        // Android log tags are limited to 23 characters. "STO/RenbeLorMessagingService" is 28
        // characters, so it becomes its first 22 characters plus "+".
        if (tagLen <= 23) {
            return fullTag;
        } else {
            return fullTag.substring(0, 22) + "+";
        }
    }

    private static void logi(final String msg) { Log.i(TAG, msg); }
    private static void logi() { Log.i(TAG, "TS:" + System.currentTimeMillis()); }
    /**
     * The debug loggers discard their message, so strings built for logd are never emitted.
     */
    private static void logd(final String msg) { }
    private static void logd() { }
}
