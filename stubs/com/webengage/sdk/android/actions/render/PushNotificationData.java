package com.webengage.sdk.android.actions.render;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Stand-in for WebEngage's push about to be shown: its custom data and how it is rendered.
 */
public class PushNotificationData {

    private final Bundle mCustomData;
    private String mChannelId;
    private int mSmallIcon;
    private Bitmap mLargerIcon;
    private int mAccentColor;
    private boolean mShouldRender = true;

    public PushNotificationData(Bundle customData) {
        mCustomData = customData;
    }

    public Bundle getCustomData() {
        return mCustomData;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public int getSmallIcon() {
        return mSmallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        mSmallIcon = smallIcon;
    }

    public Bitmap getLargerIcon() {
        return mLargerIcon;
    }

    public void setLargerIcon(Bitmap largerIcon) {
        mLargerIcon = largerIcon;
    }

    public int getAccentColor() {
        return mAccentColor;
    }

    public void setAccentColor(int accentColor) {
        mAccentColor = accentColor;
    }

    public boolean getShouldRender() {
        return mShouldRender;
    }

    public void setShouldRender(boolean shouldRender) {
        mShouldRender = shouldRender;
    }
}
