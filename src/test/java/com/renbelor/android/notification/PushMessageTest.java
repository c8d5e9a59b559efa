/*
 * Feeds WebEngage-style data payloads through the messaging service and checks the notifications
 * posted. It then calls the dispatcher directly to see which messages a receiver takes. The
 * notification count is read after each message, so a message that posts nothing shows up as an
 * unchanged count.
 */
package com.renbelor.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Color;

import com.google.firebase.messaging.RemoteMessage;
import com.renbelor.android.R;
import com.renbelor.android.TestLogs;
import com.renbelor.android.notification.firebase.RenbeLorMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Incoming pushes on the Lite app, from the messaging service to the posted notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void eachMessageGoesToTheFirstReceiverThatTakesIt() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        RenbeLorMessagingService service = Robolectric.buildService(RenbeLorMessagingService.class).create().get();

        // The value Tournaments names the channel, which arrives as its id tournaments. Both icon
        // names are unknown.
        service.onMessageReceived(new RemoteMessage(data("source", "webengage", "c", "Tournaments",
                "si", "no_such_icon", "li", "no_such_icon", "col", "#00ff00", "title", "Final table")));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification tournament = posted.get(0);
        assertEquals("tournaments", tournament.getChannelId());
        // An unknown small icon falls back to the Lite small icon and a large icon is still set.
        // The payload's col does not set the colour, because the notification carries opaque grey
        // 110.
        assertEquals(R.drawable.notif_lite_small, tournament.getSmallIcon().getResId());
        assertNotNull(tournament.getLargeIcon());
        assertEquals(Color.argb(255, 110, 110, 110), tournament.color);

        // An icon named in the payload is looked up by name; an unknown channel falls back to the default.
        service.onMessageReceived(new RemoteMessage(data("source", "webengage", "si", "notif_pro_small", "c", "Unknown")));
        Notification named = shadowOf(manager).getAllNotifications().get(1);
        assertEquals(R.drawable.notif_pro_small, named.getSmallIcon().getResId());
        assertEquals("adda52-rummy", named.getChannelId());

        // An sch value of hidden posts nothing, so the count stays at 2.
        service.onMessageReceived(new RemoteMessage(data("source", "webengage", "sch", "hidden")));
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        NotificationDispatcher dispatcher = NotificationDispatcher.getInstance();
        // An AppsFlyer uninstall-tracking message is taken and returns true, yet it posts no
        // notification. A source that no receiver knows returns false.
        assertTrue(dispatcher.dispatchMessage(new RemoteMessage(data("af-uinstall-tracking", "true"))));
        assertFalse(dispatcher.dispatchMessage(new RemoteMessage(data("source", "other"))));
        // There are three receive logs, one for each webengage message above, the hidden one
        // included.
        assertEquals(3, TestLogs.count("WebEngage", "receive: {"));
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * Builds a map from alternating keys and values. A later duplicate key replaces the earlier
     * one, and an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }
}
