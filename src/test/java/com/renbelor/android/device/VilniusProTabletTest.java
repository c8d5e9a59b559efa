/*
 * Runs the app as VilniusApp on an sw600dp xhdpi screen and checks its device-info row, its four
 * notification channels and how a pushed message looks. The push goes straight to the dispatcher,
 * so the posted notification is the first and only one.
 */
package com.renbelor.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Color;

import com.google.firebase.messaging.RemoteMessage;
import com.renbelor.android.R;
import com.renbelor.android.RenamedApp;
import com.renbelor.android.notification.NotificationDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The Vilnius Pro production app on an xhdpi tablet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RenamedApp.VilniusApp.class, qualifiers = "sw600dp-xhdpi")
public class VilniusProTabletTest {

    @Test
    public void snapshotChannelsAndPushLookOfAProApp() {
        // The sw600dp qualifier makes this device a tablet.
        DeviceInfoRows.assertRow("Vilnius", "Pro", "Prod", "com.renbelor.vilnius.lite", "xhdpi", "tablet");

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The Pro app creates all four channels, where the Lite app in ChannelTest creates only
        // promotions and tournaments.
        for (String id : new String[]{"promotions", "tournaments", "purchases-redemptions", "bonuses"}) {
            assertNotNull(id, manager.getNotificationChannel(id));
        }

        Map<String, String> data = new HashMap<>();
        data.put("source", "webengage");
        data.put("si", "no_such_icon");
        data.put("col", "#00ff00");
        NotificationDispatcher.getInstance().dispatchMessage(new RemoteMessage(data));
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        // The unknown icon name falls back to the Pro app's own small icon. The payload's col
        // value does not set the colour, because the notification carries opaque red.
        assertEquals(R.drawable.notif_pro_small, posted.getSmallIcon().getResId());
        assertEquals(Color.argb(255, 255, 0, 0), posted.color);
    }
}
