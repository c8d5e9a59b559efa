package com.webengage.sdk.android;

/**
 * Stand-in for WebEngage's description of its default push channel.
 */
public class PushChannelConfiguration {

    String mName;
    String mDescription;
    int mImportance;

    /**
     * The channel's id: its name lowercased, each run of other characters turned into a hyphen.
     */
    String getChannelId() {
        return mName.toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    public static class Builder {
        private final PushChannelConfiguration mConfiguration = new PushChannelConfiguration();

        public Builder setNotificationChannelName(String name) {
            mConfiguration.mName = name;
            return this;
        }

        public Builder setNotificationChannelDescription(String description) {
            mConfiguration.mDescription = description;
            return this;
        }

        public Builder setNotificationChannelImportance(int importance) {
            mConfiguration.mImportance = importance;
            return this;
        }

        public PushChannelConfiguration build() {
            return mConfiguration;
        }
    }
}
