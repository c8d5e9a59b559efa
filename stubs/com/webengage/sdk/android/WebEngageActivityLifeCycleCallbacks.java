package com.webengage.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for WebEngage's start-up hook: it hands the settings to {@link WebEngage} and creates
 * the default push channel they describe. Activity events are not followed.
 */
public class WebEngageActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public WebEngageActivityLifeCycleCallbacks(Context context, WebEngageConfig config) {
        Log.i("WebEngage", "start: key " + config.mKey + ", debug " + config.mDebugMode);
        WebEngage.get().start(context, config);
        PushChannelConfiguration channel = config.mChannel;
        NotificationChannel platformChannel = new NotificationChannel(
                channel.getChannelId(), channel.mName, channel.mImportance);
        platformChannel.setDescription(channel.mDescription);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(platformChannel);
    }

    /**
     * The callback bodies are empty, so no activity event reaches WebEngage here, unlike the SDK's
     * callbacks, which follow the app's activities as they come and go.
     */
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
