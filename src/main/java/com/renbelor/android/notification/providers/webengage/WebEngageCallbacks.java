package com.renbelor.android.notification.providers.webengage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import com.renbelor.android.R;
import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.notification.NotificationMetadata;
import com.renbelor.android.notification.channels.RenbeLorChannelManager;
import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

import java.util.Set;

/**
 *
 * WebEngage callbacks
 */
public class WebEngageCallbacks implements PushNotificationCallbacks {


    /**
     * Only custom-data keys that NotificationMetadata recognizes have an effect, and other keys
     * are ignored. A missing value falls back to that metadata's default. Each step may return a
     * new data object, so the result is threaded through the loop.
     */
    @Override
    public PushNotificationData onPushNotificationReceived(Context context, PushNotificationData pushNotificationData) {
        Bundle bundle = pushNotificationData.getCustomData();

        Set<String> metadataKeys = bundle.keySet();
        for (String key : metadataKeys) {
            NotificationMetadata metadata = NotificationMetadata.getMetadataElement(key);
            if (metadata != null) {
                // value
                String valString = bundle.getString(key, metadata.getDefaultValue());
                // process
                pushNotificationData = process(context, pushNotificationData, metadata, valString);
            }
        }

        return pushNotificationData;
    }

    @Override
    public void onPushNotificationShown(Context context, PushNotificationData pushNotificationData) {
        // NOOP
    }

    @Override
    public boolean onPushNotificationClicked(Context context, PushNotificationData pushNotificationData) {
        return false;
    }

    @Override
    public boolean onPushNotificationActionClicked(Context context, PushNotificationData pushNotificationData, String s) {
        return false;
    }

    @Override
    public void onPushNotificationDismissed(Context context, PushNotificationData pushNotificationData) {
        // NOOP
    }

    /**
     * Applies one metadata entry to the notification and returns the object to keep using.
     */
    private PushNotificationData process(Context ctx, PushNotificationData pushNotificationData, NotificationMetadata metadata, String value) {
        switch (metadata) {
            case METADATA_CHANNEL:
                // HERE WE WILL SET THE CHANNEL
                // The channel is looked up by the name sent in the payload, and its id is what the
                // notification is posted on.
                String chId = RenbeLorChannelManager.getChannelByName(value).getChannelId();
                pushNotificationData.setChannelId(chId);
                break;
            case METADATA_SMALLICON:
                // HERE WE WILL SET THE SMALL ICON
                // getIdentifier returns 0 when no drawable has that name. Any non-positive id
                // falls back to the pro or lite default icon.
                int smallResId = ctx.getResources().getIdentifier(value, "drawable", ctx.getPackageName());
                if (smallResId <= 0) {
                    if (DeviceInfo.getInstance().isProApp()) {
                        smallResId = R.drawable.notif_pro_small;
                    } else {
                        smallResId = R.drawable.notif_lite_small;
                    }
                }
                pushNotificationData.setSmallIcon(smallResId);
                break;
            case METADATA_LARGEICON:
                // HERE WE WILL SET THE LARGE ICON
                // Same lookup and fallback as the small icon, but the result is decoded to a
                // Bitmap because the large icon is set as an image.
                int largeResId = ctx.getResources().getIdentifier(value, "drawable", ctx.getPackageName());
                if (largeResId <= 0) {
                    if (DeviceInfo.getInstance().isProApp()) {
                        largeResId = R.drawable.notif_pro_large;
                    } else {
                        largeResId = R.drawable.notif_lite_large;
                    }
                }
                Bitmap largeBitmap = BitmapFactory.decodeResource(ctx.getResources(), largeResId);
                pushNotificationData.setLargerIcon(largeBitmap);
                break;
            // The payload value is ignored here. Pro apps get opaque red (255, 0, 0) and lite apps
            // opaque grey (110, 110, 110).
            case METADATA_FILLCOLOUR:
                // HERE WE WILL SET THE FILL COLOR
                if (DeviceInfo.getInstance().isProApp()) {
                    pushNotificationData.setAccentColor(Color.argb(255, 255, 0, 0));
                } else {
                    pushNotificationData.setAccentColor(Color.argb(255, 110, 110, 110));
                }
                break;
            // Only the exact, case-sensitive value "hidden" suppresses rendering. Any other value
            // leaves the notification visible.
            case METADATA_SCHEDULE:
                // HERE WE WILL HIDE THE NOTIFICATION IF IT IS MARKED HIDDEN
                if (value.equals("hidden")) {
                    pushNotificationData.setShouldRender(false);
                }
                break;
            default:
                break;
        }
        return pushNotificationData;
    }
}
