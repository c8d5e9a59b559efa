/*
 * Checks which notification channels the Lite app creates on start and the preference file that
 * keeps them keyed by channel id. It also reloads that file and shows how a channel's name turns
 * into its id.
 */
package com.renbelor.android.notification.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * Notification channels of the Lite app, and the channel-id rule.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    @Test
    public void liteAppCreatesItsChannelsAndStoresThemUnderTheirIds() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("promotions"));
        assertNotNull(manager.getNotificationChannel("tournaments"));
        assertNull(manager.getNotificationChannel("purchases-redemptions"));
        assertNull(manager.getNotificationChannel("bonuses"));

        SharedPreferences stored = app.getSharedPreferences(
                "com.belrolio.rummyapp.lite.a52r-notif-channels", Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<>();
        // The default channel is stored too, under the id that unknown channel names fall back to
        // in PushMessageTest.
        ids.add("adda52-rummy");
        ids.add("promotions");
        ids.add("tournaments");
        assertEquals(ids, stored.getAll().keySet());

        // This channel is written straight into the file with an empty description. After
        // loadChannels, its description reads as its name, VIP.
        stored.edit().putString("vip", new RenbeLorChannel("VIP", "", NotificationManager.IMPORTANCE_HIGH).toJson()).commit();
        RenbeLorChannelManager.loadChannels(app);
        RenbeLorChannel vip = RenbeLorChannelManager.getChannelByName("VIP");
        assertEquals("VIP", vip.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, vip.getImportance());
        // An unknown name returns the very default channel object, not an equal one.
        assertSame(RenbeLorChannelManager.getChannelByName(RenbeLorChannelManager.DEFAULT_CHANNEL_NAME),
                RenbeLorChannelManager.getChannelByName("No such channel"));
    }

    @Test
    public void channelIdFromTheName() {
        // Examples of the id rule: the result is lower case and leading blanks are dropped. Each
        // run of other characters becomes one hyphen, so a trailing run leaves a trailing hyphen.
        // A name with no letters or digits gives default-channel-id.
        assertEquals("purchases-redemptions", id("Purchases & Redemptions"));
        assertEquals("adda52-rummy", id("Adda52 Rummy"));
        assertEquals("big-wins-", id("  Big   wins -- "));
        assertEquals("default-channel-id", id("&&&"));
    }

    private static String id(String name) {
        return new RenbeLorChannel(name, null, NotificationManager.IMPORTANCE_DEFAULT).getChannelId();
    }
}
