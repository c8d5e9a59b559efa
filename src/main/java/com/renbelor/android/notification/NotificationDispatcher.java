/*
 * Fans FCM events out to registered receivers through a single shared instance. init stores a
 * Context once, and getInstance throws before that, because registration reads the saved token
 * through that Context. Tokens and user IDs go to every receiver in registration order. A message
 * goes only to the first receiver whose canAccept returns true.
 */
package com.renbelor.android.notification;

import android.content.Context;
import android.util.Log;

import com.renbelor.android.notification.firebase.FcmTokenManager;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public class NotificationDispatcher {
    private static final NotificationDispatcher INSTANCE = new NotificationDispatcher();
    /**
     * Becomes "STO/NotificationDispat+": the 26-character name is cut to 22 characters and marked
     * with "+".
     */
    private static final String TAG = getTag();
    private Context mContext;
    private List<RenbeLorNotificationReceiver> mAllRegisteredReceivers = new ArrayList<>();

    private NotificationDispatcher() {}

    public static void init(Context ctx) {
        // Only the first non-null Context is kept; later calls are ignored, and passing null
        // leaves the dispatcher uninitialised.
        if(INSTANCE.mContext == null) {
            INSTANCE.mContext = ctx;
        }
    }

    public static NotificationDispatcher getInstance() {
        if(INSTANCE.mContext == null) {
            throw new IllegalStateException("NotificationDispatcher is not initialized");
        }
        return INSTANCE;
    }

    public void registerReceiver(RenbeLorNotificationReceiver receiver) {
        if(receiver == null) {
            return;
        }

        // A new receiver is initialised and immediately given the last stored token, so it has one
        // without waiting for the next token dispatch.
        receiver.initialize();
        String token = FcmTokenManager.retrieveToken(mContext);
        if(token != null) {
            receiver.acceptToken(token);
        }

        mAllRegisteredReceivers.add(receiver);
        logi("Registered: " + receiver.describe());
    }

    /**
     * The list removal comes before the null check, and shutdown runs even when the receiver was
     * not in the list.
     */
    public void unregisterReceiver(RenbeLorNotificationReceiver receiver) {
        mAllRegisteredReceivers.remove(receiver);
        if(receiver == null) {
            return;
        }

        receiver.shutdown();
    }

    public void dispatchToken(String token) {
        for(RenbeLorNotificationReceiver receiver : mAllRegisteredReceivers) {
            logd("Dispatching to: " + receiver.describe());
            receiver.acceptToken(token);
        }
    }

    public void dispatchUserId(String userId) {
        for(RenbeLorNotificationReceiver receiver : mAllRegisteredReceivers) {
            logd("Dispatching User ID [" + userId + "] to: " + receiver.describe());
            receiver.acceptUserId(userId);
        }
    }

    public void dispatchUserId(long userId) {
        dispatchUserId(String.valueOf(userId));
    }

    /**
     * Returns true as soon as one receiver takes the message, so an earlier registration wins over
     * later ones that could also accept it; false means no receiver claimed it.
     */
    public boolean dispatchMessage(RemoteMessage message) {
        for(RenbeLorNotificationReceiver receiver : mAllRegisteredReceivers) {
            if(receiver.canAccept(message)) {
                logd("Dispatching to: " + receiver.describe());
                receiver.accept(message);
                return true;
            }
        }
        return false;
    }

    private static String getTag() {
        String tag = "STO/" + NotificationDispatcher.class.getSimpleName();
        if(tag.length() > 23) {
            tag = tag.substring(0, 22) + "+";
        }
        return tag;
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

}
