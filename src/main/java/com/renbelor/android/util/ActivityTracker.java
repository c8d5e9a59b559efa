/*
 * Keeps every activity created after init registered this tracker in a map, until that activity is
 * destroyed, together with a flag that says whether its class hierarchy contains a class whose
 * simple name is UnityPlayerActivity. When a flagged activity is created, a fixed sequence of
 * startup routines runs against the application context. Resuming or pausing a flagged activity
 * sets the foreground status in DeviceInfo. Activities are tracked only between init and release,
 * and release also empties the map. The holder class creates the single instance lazily.
 */
package com.renbelor.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.renbelor.android.credential.CredentialManager;
import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.device.InterestedNames;
import com.renbelor.android.init.ActivityInitializer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityTracker
    implements Application.ActivityLifecycleCallbacks
{
    /**
     * Keys are live activities from onActivityCreated until onActivityDestroyed. The value is the
     * isUnityActivity result, computed once at creation, so resume and pause can read it without
     * walking the class hierarchy again.
     */
    private final Map<Activity,Boolean> mCreatedActivities = new HashMap<>();

    private static final String TAG = getTag();

    /**
     * INSTANCE is built when getInstance first touches Holder, and JVM class initialization
     * guarantees it is constructed only once.
     */
    private static final class Holder
    {
        private static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    public static ActivityTracker getInstance()
    {
        return Holder.INSTANCE;
    }

    public static void init(Application app)
    {
        app.registerActivityLifecycleCallbacks(getInstance());
    }

    /**
     * Clearing drops activities that are not yet destroyed, and none are tracked again until init
     * registers the tracker anew.
     */
    public static void release(Application app)
    {
        ActivityTracker tracker = getInstance();
        app.unregisterActivityLifecycleCallbacks(tracker);
        tracker.mCreatedActivities.clear();
    }

    /**
     * finish() only requests finishing, so entries are removed later by onActivityDestroyed rather
     * than during this loop.
     */
    public void finishAllActivities()
    {
        for (Activity activity : mCreatedActivities.keySet()) {
            logd("Finishing " + activity.getComponentName().flattenToString());
            activity.finish();
        }
    }

    /**
     * The view is read-only but backed by the live map, so it grows and shrinks as activities are
     * created and destroyed.
     */
    public Set<Activity> getCreatedActivities()
    {
        return Collections.unmodifiableSet(mCreatedActivities.keySet());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        logd("Registering: " + activity.getComponentName().flattenToString());
        boolean isUnityActivity = isUnityActivity(activity);
        mCreatedActivities.put(activity, isUnityActivity);
        // Unflagged activities stay in the map with false, so finishAllActivities still reaches
        // them, but they skip the startup routines.
        if (!isUnityActivity) {
            return;
        }

        // The routines below run in this order each time a flagged activity is created, and they
        // receive the application context rather than the activity.
        Context context = activity.getApplicationContext();
        logd("Checking whether detection routines are needed");
        ActivityInitializer.initBatterySaverDetection(context);
        CredentialManager.fetchCredentials(context);
        ActivityInitializer.initUpgradeProcess(context);
        ActivityInitializer.dispatchPermissionStatus(context);
        ActivityInitializer.ensureTokenIsAvailable(context);
        InterestedNames.process(context);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // Update the foreground status.
        boolean isUnityActivity = (mCreatedActivities.containsKey(activity)) ? mCreatedActivities.get(activity) : false;
        // Activities missing from the map, such as those created before init, count as unflagged
        // and leave the foreground status unchanged.
        if (isUnityActivity) {
            logd(activity.getClass().getSimpleName() + " is in foreground.");
            DeviceInfo.getInstance().setForegroundStatus(true);
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // Update the background status.
        boolean isUnityActivity = (mCreatedActivities.containsKey(activity)) ? mCreatedActivities.get(activity) : false;
        // A later onActivityResumed of another flagged activity sets the status back to true.
        if (isUnityActivity) {
            logd(activity.getClass().getSimpleName() + " has gone to background.");
            DeviceInfo.getInstance().setForegroundStatus(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        logd("Unregistering: " + activity.getComponentName().flattenToString());
        mCreatedActivities.remove(activity);
    }

    /**
     * Walks from the activity's own class up through its superclasses, comparing only simple
     * names, and stops at a class named Activity or Object. For example, GameActivity extending
     * UnityPlayerActivity matches on the second step, while a class extending Activity directly is
     * checked once and then the loop stops. A class from any package with the matching simple name
     * counts.
     */
    private boolean isUnityActivity(Activity activity)
    {
        Class clz = activity.getClass();
        String clzS = clz.getSimpleName();
        String className = clzS;
        while (!className.equals("Activity") && !className.equals("Object")) {
            if (className.equals("UnityPlayerActivity")) {
                logd("Detected Unity Activity: " + clzS);
                return true;
            }
            clz = clz.getSuperclass();
            className = clz.getSimpleName();
        }
        return false;
    }

    /**
     * Caps the tag at 23 characters by cutting to 22 and appending '+'. "STO/ActivityTracker" has
     * 19 characters, so it is returned unchanged.
     */
    private static String getTag()
    {
        String tag = "STO/" + ActivityTracker.class.getSimpleName();
        if (tag.length() <= 23) {
            return tag;
        }
        return tag.substring(0, 22) + "+";
    }

    private static void logd(String msg)
    {
    }

    private static void logd()
    {
    }

    private static void logi(String msg)
    {
        Log.i(TAG, msg);
    }

    /**
     * Logs the current epoch milliseconds at info level as a "TS:" marker.
     */
    private static void logi()
    {
        logi("TS:" + System.currentTimeMillis());
    }
}
