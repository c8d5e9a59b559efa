package com.webengage.sdk.android;

/**
 * Stand-in for WebEngage's SDK settings.
 */
public class WebEngageConfig {

    String mKey;
    int mSmallIcon;
    int mLargeIcon;
    int mAccentColor;
    PushChannelConfiguration mChannel;
    boolean mDebugMode;

    public static class Builder {
        private final WebEngageConfig mConfig = new WebEngageConfig();

        public Builder setWebEngageKey(String key) {
            mConfig.mKey = key;
            return this;
        }

        public Builder setPushSmallIcon(int resId) {
            mConfig.mSmallIcon = resId;
            return this;
        }

        public Builder setPushLargeIcon(int resId) {
            mConfig.mLargeIcon = resId;
            return this;
        }

        public Builder setPushAccentColor(int color) {
            mConfig.mAccentColor = color;
            return this;
        }

        public Builder setDefaultPushChannelConfiguration(PushChannelConfiguration channel) {
            mConfig.mChannel = channel;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            mConfig.mDebugMode = debugMode;
            return this;
        }

        public WebEngageConfig build() {
            return mConfig;
        }
    }
}
