package com.renbelor.android.notification;

/**
 * The attributes identifing notification elements that are not part of the message itself in FCM
 * messages, but can later be used by various parts of the code to identify notification properties
 * from the notification itself.
 * <p>
 * Each attribute of this enum has a key and default value, which should be looked up in the {@link android.os.Bundle}
 * before querying for its value in the {@link com.google.firebase.messaging.RemoteMessage.Notification}.
 */

public enum NotificationMetadata {
    /**
     * Keys must stay unique. The reverse lookup returns the first match in declaration order.
     */
    METADATA_VERSION   ("v",    "1"),                   // Version
    METADATA_LANGUAGE  ("l",    "en"),                  // Notification language as ISO code
    METADATA_ORIGINATOR("o",    "Adda52 Rummy"),        // "Adda52 Rummy", "WebEngage", etc.
    METADATA_RECIPIENT ("r",    "player"),              // "player", "broadcast"
    METADATA_SUBJECT   ("sub",  "Alert!"),              // Not the "body" but "Adda52 Rummy Alert", or "Promotion"
    METADATA_CHANNEL   ("c",    "Promotions"),          // Android channel.
    METADATA_SMALLICON ("si",   "notif_pro_small"),     // Small Icon
    METADATA_LARGEICON ("li",   "notif_pro_large"),     // Large Icon
    /**
     * The colour default is held as text, not as an int colour.
     */
    METADATA_FILLCOLOUR("col",  "0xffff0000"),          // Notification fill colour
    /**
     * Both time defaults are textual expressions, not timestamps.
     */
    METADATA_GENESIS   ("g",    "NOW"),                 // Genesis Date/Time
    METADATA_EXPIRY    ("e",    "NOW + 24 hours"),      // Expiry date/time
    METADATA_SCHEDULE  ("sch",  "instant"),             // Scheduling interval. Default is "instant" but also available is "daily", "00:00" (military hours hh:mm)
    METADATA_TYPE      ("t",    "promotion");           // Metadata type - "promotion", "alert" & "user-generated"

    /**
     * Fields are set only in the constructor and have no setters.
     */
    private String mMetadataKeyname;
    private String mMetadataDefault;

    /**
     * Basic Constructor; not visible elsewhere.
     */
    NotificationMetadata(String metadataKey, String metadataDefault) {
        mMetadataKeyname = metadataKey;
        mMetadataDefault = metadataDefault;
    }

    public String getKeyname() {
        return mMetadataKeyname;
    }

    public String getDefaultValue() {
        return mMetadataDefault;
    }

    /**
     * A "reverse" lookup by key over values().
     *
     * @param key Key to look up
     * @return The matching NotificationMetadata element, if available
     */
    public static NotificationMetadata getMetadataElement(String key) {
        if (key == null) {
            return null;
        }

        for (NotificationMetadata meta: values()) {
            if (meta.getKeyname().equals(key)) {
                return meta;
            }
        }

        return null;
    }
}
