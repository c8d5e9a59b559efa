package com.webengage.sdk.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the WebEngage engagement and push SDK. A received push runs through every
 * registered callback and, unless one of them hides it, is posted with the platform's
 * NotificationManager.
 */
public class WebEngage {

    private static final String TAG = "WebEngage";
    private static final WebEngage INSTANCE = new WebEngage();
    private static final List<PushNotificationCallbacks> sPushCallbacks = new CopyOnWriteArrayList<>();

    private final User mUser = new User();
    private final Analytics mAnalytics = new Analytics();
    private Context mContext;
    private WebEngageConfig mConfig;
    private int mLastNotificationId;

    public static WebEngage get() {
        return INSTANCE;
    }

    public static void registerPushNotificationCallback(PushNotificationCallbacks callbacks) {
        sPushCallbacks.add(callbacks);
    }

    void start(Context context, WebEngageConfig config) {
        mContext = context;
        mConfig = config;
    }

    public User user() {
        return mUser;
    }

    public Analytics analytics() {
        return mAnalytics;
    }

    public void setRegistrationID(String registrationId) {
        Log.i(TAG, "setRegistrationID: " + registrationId);
    }

    public void receive(Map<String, String> data) {
        Log.i(TAG, "receive: " + data);
        Bundle customData = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            customData.putString(entry.getKey(), entry.getValue());
        }
        PushNotificationData push = new PushNotificationData(customData);
        push.setChannelId(mConfig.mChannel.getChannelId());
        push.setSmallIcon(mConfig.mSmallIcon);
        push.setLargerIcon(BitmapFactory.decodeResource(mContext.getResources(), mConfig.mLargeIcon));
        push.setAccentColor(mConfig.mAccentColor);
        for (PushNotificationCallbacks callbacks : sPushCallbacks) {
            if (!push.getShouldRender()) {
                break;
            }
            push = callbacks.onPushNotificationReceived(mContext, push);
        }
        if (!push.getShouldRender()) {
            Log.i(TAG, "receive: not rendered");
            return;
        }
        // The title and text come straight from the data's title and message keys, and
        // onPushNotificationShown is never called, unlike the real SDK, which reports each push it
        // shows to its callbacks.
        Notification notification = new Notification.Builder(mContext, push.getChannelId())
                .setSmallIcon(push.getSmallIcon())
                .setLargeIcon(push.getLargerIcon())
                .setColor(push.getAccentColor())
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .build();
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(++mLastNotificationId, notification);
    }
}
