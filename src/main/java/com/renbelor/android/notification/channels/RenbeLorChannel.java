/*
 * Describes a notification channel that is serialised to JSON by Gson under the short keys name,
 * desc and imp. It can be turned into a platform NotificationChannel on Android O and later.
 * Identity is the channel ID derived from the name, so equals and hashCode treat two channels as
 * the same whenever their names reduce to one ID, whatever their descriptions or importance.
 */
package com.renbelor.android.notification.channels;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RenbeLorChannel {
    @SerializedName("name")
    private String mChannelName;

    @SerializedName("desc")
    private String mChannelDesc;

    @SerializedName("imp")
    private int mChannelImportance;

    protected RenbeLorChannel(String name, String desc, int importance) {
        if(TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Channel Name cannot be empty");
        }

        mChannelName = name;
        // An empty or null description falls back to the name.
        mChannelDesc = !TextUtils.isEmpty(desc) ? desc : name;

        mChannelImportance = importance;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public NotificationChannel getAsNotificationChannel() {
        // Below Android O there is no platform channel class to build, so null is returned.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel retval = new NotificationChannel(getChannelId(), mChannelName, mChannelImportance);
            retval.setDescription(mChannelDesc);
            return retval;
        }

        return null;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "Channel: {" +
                "Name='" + mChannelName + "'" +
                ", Desc='" + mChannelDesc + "'" +
                ", Importance=" + mChannelImportance +
                "}";
    }

    public String getName() {
        return mChannelName;
    }

    public String getDescription() {
        return mChannelDesc;
    }

    public int getImportance() {
        return mChannelImportance;
    }

    /**
     * Keeps letters, digits, hyphens and spaces, collapses runs of spaces, turns spaces into
     * hyphens, collapses runs of hyphens, strips leading hyphens and lowercases; e.g. "Purchases &
     * Redemptions" becomes "Purchases  Redemptions", then "Purchases Redemptions", then
     * "purchases-redemptions". A name with none of the kept characters yields
     * "default-channel-id".
     */
    public String getChannelId() {
        String retval = mChannelName
                .replaceAll("[^A-Za-z0-9- ]", "")
                .replaceAll("[ ][ ]*", " ")
                .replaceAll("[ ]", "-")
                .replaceAll("[-][-]*", "-")
                .replaceAll("^[-]*", "")
                .toLowerCase();


        if(retval.isEmpty()) {
            return "default-channel-id";
        }

        return retval;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RenbeLorChannel) {
            return getChannelId().equals(((RenbeLorChannel) o).getChannelId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return getChannelId().hashCode();
    }
}
