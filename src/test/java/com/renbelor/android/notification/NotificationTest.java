/*
 * Checks how NotificationDispatcher spreads the FCM token and the user id to its receivers, read
 * back through the logs of WebEngage, AppsFlyer, Crashlytics and Firebase. A new token from the
 * messaging service is stored and handed to each receiver, and a receiver registered later still
 * gets the stored token.
 */
package com.renbelor.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.messaging.RemoteMessage;
import com.renbelor.android.TestLogs;
import com.renbelor.android.init.ActivityInitializer;
import com.renbelor.android.notification.firebase.FcmTokenManager;
import com.renbelor.android.notification.firebase.RenbeLorMessagingService;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The FCM token and the user id, handed to the receivers the app's start registered.
 */
@RunWith(RobolectricTestRunner.class)
// The dispatcher keeps the first test's context for the process: the token test runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotificationTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * NAME_ASCENDING runs this test first, since newToken sorts before userId.
     */
    @Test
    public void newTokenIsStoredAndHandedToEveryReceiverIncludingLaterOnes() {
        RenbeLorMessagingService service = Robolectric.buildService(RenbeLorMessagingService.class).create().get();
        // The messaging service's callback is the token's way in. The asserts below read its
        // stored copy and the receivers' logs.
        service.onNewToken("token-1");

        assertEquals("token-1", FcmTokenManager.retrieveToken(mApp));
        assertTrue(TestLogs.has("WebEngage", "setRegistrationID: token-1"));
        assertTrue(TestLogs.has("AppsFlyerLib", "updateServerUninstallToken: token-1"));

        // A one-slot array is used because the anonymous receiver can only write through an
        // effectively final local.
        String[] handed = new String[1];
        NotificationDispatcher.getInstance().registerReceiver(new RenbeLorNotificationReceiver() {
            @Override public void initialize() {}
            @Override public void acceptToken(String token) { handed[0] = token; }
            @Override public void acceptUserId(String userId) {}
            @Override public boolean canAccept(RemoteMessage message) { return false; }
            @Override public void accept(RemoteMessage message) {}
            @Override public String describe() { return "Later receiver"; }
            @Override public void shutdown() {}
        });
        // Registering after the token arrived is enough, because the dispatcher hands the stored
        // token over at once.
        assertEquals("token-1", handed[0]);

        // ensureTokenIsAvailable asks Firebase for a token, and the logged value after the
        // getInstanceId: prefix must equal the one now stored.
        ActivityInitializer.ensureTokenIsAvailable(mApp);
        String instanceLog = ShadowLog.getLogsForTag("FirebaseInstanceId").get(0).msg;
        assertEquals(instanceLog.substring("getInstanceId: ".length()), FcmTokenManager.retrieveToken(mApp));
    }

    @Test
    public void userIdLogsInOnceAndLabelsAttributionAndCrashes() {
        NotificationDispatcher.getInstance().dispatchUserId("u42");
        // A String user id sets the platform attribute and logs the user in on WebEngage, and it
        // labels AppsFlyer and Crashlytics as well.
        assertTrue(TestLogs.has("WebEngage", "setAttribute: platform=RenbeLor-Android-Lite-Prod"));
        assertTrue(TestLogs.has("WebEngage", "login: u42"));
        assertTrue(TestLogs.has("AppsFlyerLib", "setCustomerUserId: u42"));
        assertTrue(TestLogs.has("Crashlytics", "setUserIdentifier: u42"));

        // A numeric id goes to AppsFlyer and Crashlytics as its decimal text, but it does not log
        // in on WebEngage.
        NotificationDispatcher.getInstance().dispatchUserId(43L);
        assertTrue(TestLogs.has("AppsFlyerLib", "setCustomerUserId: 43"));
        assertTrue(TestLogs.has("Crashlytics", "setUserIdentifier: 43"));
        assertFalse(TestLogs.has("WebEngage", "login: 43"));
    }
}
