package com.renbelor.android.notification.firebase;

import com.renbelor.android.notification.RenbeLorNotificationReceiver;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.RemoteMessage;

/**
 * RenbeLorNotificationReceiver impl for Firebase.
 *
 * This class doesn't receive or intercept any of the notifications, it just accepts the user id and
 * sets it for crashlytics reports.
 */
public class FirebaseReceiver implements RenbeLorNotificationReceiver {

    public FirebaseReceiver() {
        // NOOP
    }

    @Override
    public void initialize() {
        // NOOP
    }

    @Override
    public void acceptToken(String token) {
        // NOOP
    }

    /**
     * The user id only labels crash reports in Crashlytics. It is not used for notifications.
     */
    @Override
    public void acceptUserId(String userId) {
        Crashlytics.setUserIdentifier(userId);
    }

    /**
     * This always answers false, so this receiver never claims a message and its accept does
     * nothing.
     */
    @Override
    public boolean canAccept(RemoteMessage message) {
        return false;
    }

    @Override
    public void accept(RemoteMessage message) {
        // NOOP
    }

    @Override
    public String describe() {
        return "Firebase Receiver for Adda52 Rummy";
    }

    @Override
    public void shutdown() {
        // NOOP
    }
}
