/*
 * Keeps the app's notification channels in a static in-memory set and mirrors them into a private
 * SharedPreferences file named after the package plus a fixed suffix. The file holds one entry per
 * channel ID, with the channel's JSON as the value. initChannels is the start-up path: it reads
 * saved entries first, then adds the built-in channels, with purchase and bonus channels added
 * only in the pro app. Lookups by name fall back to the default channel when nothing matches.
 */
package com.renbelor.android.notification.channels;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.renbelor.android.device.DeviceInfo;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

public class RenbeLorChannelManager {
    private static final String CHANNELS_PREFERENCES_NAME = "a52r-notif-channels";
    public static final String DEFAULT_CHANNEL_NAME = "Adda52 Rummy";

    private final static RenbeLorChannel DEFAULT_CHANNEL = new RenbeLorChannel(DEFAULT_CHANNEL_NAME, DEFAULT_CHANNEL_NAME + " Notifications", NotificationManager.IMPORTANCE_DEFAULT);
    /**
     * Equality is by channel ID, so adding a channel whose ID is already present keeps the earlier
     * instance in this set.
     */
    private static Set<RenbeLorChannel> setOfKnownChannels = new HashSet<>();
    private final static String TAG = getTag();

    public static void initChannels(Context ctx) {
        logd("Initializing Notification channels.");
        // Loading runs before the adds, so for a built-in channel that was already saved, the
        // loaded object stays in the set while its saved JSON is rewritten from the new one.
        loadChannels(ctx);
        addChannel(ctx, DEFAULT_CHANNEL);
        addChannel(ctx, new RenbeLorChannel("Promotions", "Promotional Offers Exclusively for You!", NotificationManager.IMPORTANCE_DEFAULT));
        addChannel(ctx, new RenbeLorChannel("Tournaments", "Tournament Alerts", NotificationManager.IMPORTANCE_HIGH));
        if(DeviceInfo.getInstance().isProApp()) {
            addChannel(ctx, new RenbeLorChannel("Purchases & Redemptions", "Alerts on your purchases and redemptions", NotificationManager.IMPORTANCE_HIGH));
            addChannel(ctx, new RenbeLorChannel("Bonuses", "Alerts about your bonuses", NotificationManager.IMPORTANCE_HIGH));

        }
    }

    public static void loadChannels(Context ctx) {
        SharedPreferences configFile = ctx.getSharedPreferences(getConfigFilename(ctx), Context.MODE_PRIVATE);
        // Every key in the file is treated as a channel entry, and each value is parsed back into
        // a channel with Gson.
        Set<String> listOfEntries = configFile.getAll().keySet();
        for(String entry : listOfEntries) {
            RenbeLorChannel channel = new Gson().fromJson(configFile.getString(entry, "{}"), RenbeLorChannel.class);
            setOfKnownChannels.add(channel);
        }
    }

    /**
     * Saves the channel's JSON under its ID. On Android O and later it also creates a platform
     * channel, except for the default-named channel, which is saved and tracked only. A null
     * channel is ignored.
     */
    public static void addChannel(Context appCtx, RenbeLorChannel channel) {
        if(channel == null) {
            return;
        }

        SharedPreferences configFile = appCtx.getSharedPreferences(getConfigFilename(appCtx), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = configFile.edit();
        editor.putString(channel.getChannelId(), channel.toJson());
        editor.apply();

        // Platform level handling -- Creating a copy of the RenbeLorChannel in the notification manager
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channel.getName().equals(DEFAULT_CHANNEL_NAME)) {
            NotificationManager notificationManager = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel.getAsNotificationChannel());
            logd("Added Channel: " + channel.toString());
        }

        setOfKnownChannels.add(channel);
    }

    public static boolean isKnownChannel(RenbeLorChannel channel) {
        return setOfKnownChannels.contains(channel);
    }

    /**
     * Returns the shared set itself, so changes made by the caller alter the manager's state.
     */
    public static Set<RenbeLorChannel> getAllChannels() {
        return setOfKnownChannels;
    }

    /**
     * Writes every known channel's JSON under its ID; entries in the file that are not in the set
     * are left as they are.
     */
    public void saveChannels(Context ctx) {
        SharedPreferences configFile = ctx.getSharedPreferences(getConfigFilename(ctx), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = configFile.edit();

        for(RenbeLorChannel item: setOfKnownChannels) {
            editor.putString(item.getChannelId(), item.toJson());
        }

        editor.apply();
    }

    /**
     * Scans for an exact name match and returns DEFAULT_CHANNEL rather than null when none
     * matches.
     */
    public static RenbeLorChannel getChannelByName(String targetName) {
        for (RenbeLorChannel channel : setOfKnownChannels) {
            if (channel.getName().equals(targetName)) {
                return channel;
            }
        }

        return DEFAULT_CHANNEL;
    }

    private static String getConfigFilename(Context ctx) {
        return ctx.getPackageName() + "." + CHANNELS_PREFERENCES_NAME;
    }

    /**
     * "STO/RenbeLorChannelManager" has 26 characters, so it becomes "STO/RenbeLorChannelMan+".
     */
    private static String getTag() {
        String tag = "STO/" + RenbeLorChannelManager.class.getSimpleName();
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
