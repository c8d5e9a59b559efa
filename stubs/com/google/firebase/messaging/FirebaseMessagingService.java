package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for Firebase Cloud Messaging's service. The host creates the subclass and hands it
 * tokens and messages by calling the two callbacks.
 */
public class FirebaseMessagingService extends Service {

    private static final String TAG = "FirebaseMessaging";

    public void onNewToken(String token) {
        Log.i(TAG, "onNewToken: " + token);
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "onMessageReceived: " + message.getData());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
