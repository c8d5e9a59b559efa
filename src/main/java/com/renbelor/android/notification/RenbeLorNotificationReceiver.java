package com.renbelor.android.notification;

import com.google.firebase.messaging.RemoteMessage;

/**
 * This interface is the parent contract for receipt of FCM notifications.
 * Any entity that wants to be notified of FCM messages must declare itself as a receiver that a
 * {@link NotificationDispatcher} should register; the dispatcher initializes the receiver on
 * registration and shuts it down on unregistration.
 */
public interface RenbeLorNotificationReceiver {
    /**
     * Initialise this receiver. Can be do-nothing, if there's no need for initialisation
     */
    void initialize();

    /**
     * Any token received will be notified through this, if one is available
     * @param token
     */
    void acceptToken(String token);

    /**
     * Any user ID received will be passed through this, if one is available
     * @param userId
     */
    void acceptUserId(String userId);

    /**
     * String representing the human-readable description of this receiver for logging purposes.
     * Useful in debugging.
     * @return string description of this receiver (for logs)
     */
    String describe();

    /**
     * Can this receiver accept the given message?
     * @param message Message
     * @return  true if the receiver can process the given message
     */
    boolean canAccept(RemoteMessage message);

    /**
     * Process this message. Called if {@link #canAccept(RemoteMessage)} returns true.
     * @param message Message to be processed
     */
    void accept(RemoteMessage message);

    /**
     * Any clean-up this receiver needs to perform before being unregistered
     */
    void shutdown();
}
