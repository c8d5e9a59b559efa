package com.renbelor.android.notification.providers.webengage;

import android.app.Application;
import android.util.Log;

import com.renbelor.android.init.WebEngageInitializer;
import com.renbelor.android.init.WebEngageLogin;
import com.renbelor.android.notification.RenbeLorNotificationReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.webengage.sdk.android.WebEngage;

import java.util.Map;

/**
 * {@link RenbeLorNotificationReceiver} implementation for WebEngage.
 */
public class WebEngageReceiver implements RenbeLorNotificationReceiver {

    /**
     * TAG
     */
    private static final String TAG = getTag();

    /**
     * WebEngage is set up during construction, so the SDK exists before initialize() registers
     * callbacks.
     */
    public WebEngageReceiver(Application application) {
        // Initialize WebEngage here itself
        WebEngageInitializer.initialize(application);
    }

    /**
     * Each call registers a new WebEngageCallbacks instance. Metadata customization depends on
     * this having run before pushes arrive.
     */
    @Override
    public void initialize() {
        // Register our custom callbacks with WebEngage, so notifications are customized
        // through their metadata.
        WebEngage.registerPushNotificationCallback(new WebEngageCallbacks());
    }

    @Override
    public void acceptToken(String token) {
        // The FCM token becomes WebEngage's push registration id.
        WebEngage.get().setRegistrationID(token);
    }

    @Override
    public void acceptUserId(String userId) {
        // Register login with WebEngage
        WebEngageLogin.doLogin(userId);
    }

    /**
     * Claims only messages whose "source" value is exactly "webengage", compared case-sensitively.
     * A null message or null data answers false.
     */
    @Override
    public boolean canAccept(RemoteMessage message) {
        if (message == null) { return false; }

        // here try to find out if the remote message has a "source" key set to "webengage"
        Map<String, String> msgData = message.getData();
        return (msgData != null) && (msgData.containsKey("source")) && (msgData.get("source").equals("webengage"));
    }

    @Override
    public void accept(RemoteMessage message) {
        // Forward this to WebEngage. WebEngage then takes care of the rest.
        logd("Accepting Notification with contents: [" + message.getData().toString() + "]");
        // The whole data map is handed over. WebEngage renders it and runs the registered
        // callbacks on the way.
        WebEngage.get().receive(message.getData());
    }

    @Override
    public String describe() {
        return "WebEngage Receiver for Adda52 Rummy: <WEBENGAGE_LICENSE_CODE>";
    }

    @Override
    public void shutdown() {
        // NOOP
    }


    /**
     * Private logger stuff
     */

    // Computes the TAG for this class
    private static String getTag() {
        // "STO/WebEngageReceiver" is 21 characters, within the 23-character limit, so it is used
        // unchanged.
        String fullTag = "STO/" + WebEngageReceiver.class.getSimpleName();
        int tagLen = fullTag.length();
        if (tagLen <= 23) {
            return fullTag;
        } else {
            return fullTag.substring(0, 22) + "+";
        }
    }

    private static void logi(final String msg) { Log.i(TAG, msg); }
    private static void logi() { Log.i(TAG, "TS:" + System.currentTimeMillis()); }
    private static void logd(final String msg) { }
    private static void logd() { }
}
