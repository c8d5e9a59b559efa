/*
 * Tests whether the app can be woken by broadcasts after its process is gone. initDetection
 * records an in-progress status under a fresh test id, schedules an implicit broadcast and, 500 ms
 * after it, an explicit one aimed at AutostartReceiver, then kills its own process.
 * AutostartReceiver later compares the two arrivals through the status AutostartManager stores, so
 * the explicit alarm must fire after the implicit one for that comparison to mean anything.
 * launchSelf reopens the app through its launch intent.
 */
package com.renbelor.android.device.xiaomi;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.util.ActivityTracker;

import static com.renbelor.android.device.xiaomi.AutostartConstants.AUTOSTART_INTENT_ACTION_EXPLICIT_BROADCAST;
import static com.renbelor.android.device.xiaomi.AutostartConstants.AUTOSTART_INTENT_ACTION_IMPLICIT_BROADCAST;
import static com.renbelor.android.device.xiaomi.AutostartConstants.AUTOSTART_INTENT_CATEGORY;
import static com.renbelor.android.device.xiaomi.AutostartConstants.AUTOSTART_INTENT_EXTRA_TEST_ID;

public class AutostartDetector {

    /**
     * Tags are capped at 23 characters; "STO/AutostartDetector" is 21, so it is kept whole.
     */
    private static final String TAG = getTag();

    /**
     * Base delay of 100 ms for implicit intent
     */
    private static final long BASE_DELAY = 100;

    /**
     * Delay of 500 ms for explicit intent
     */
    private static final long EXPLICIT_INTENT_DELAY = 500;

    public static void initDetection(Context context) {
        // The start time serves as both the test id and the alarm base; for example 255 gives id
        // "ff", the implicit alarm at 355 and the explicit one at 855.
        long time = System.currentTimeMillis();
        String id = Long.toHexString(time);

        PendingIntent implicitIntent = createPendingIntentFor(context, AUTOSTART_INTENT_ACTION_IMPLICIT_BROADCAST, id);
        PendingIntent explicitIntent = createPendingIntentFor(context, AUTOSTART_INTENT_ACTION_EXPLICIT_BROADCAST, id);

        // Stored before the process is killed so the receiver can find the in-progress state by
        // id.
        AutostartManager.storeTestStatus(context, id, AutostartManager.AUTOSTART_TEST_INPROGRESS);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        logd("Scheduling implicit intent");
        time += BASE_DELAY;
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, implicitIntent);

        logd("Scheduling explicit intent");
        time += EXPLICIT_INTENT_DELAY;
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, explicitIntent);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory(AUTOSTART_INTENT_CATEGORY);
        intentFilter.addAction(AUTOSTART_INTENT_ACTION_IMPLICIT_BROADCAST);
        // This runtime receiver only covers the implicit action, and only while the process is
        // alive.
        context.registerReceiver(new AutostartReceiver(), intentFilter);

        killSelf(context);
    }

    private static PendingIntent createPendingIntentFor(Context context, String action, String id) {
        Intent intent = new Intent(action);
        intent.addCategory(AUTOSTART_INTENT_CATEGORY);
        // Only the explicit broadcast names its component; the implicit one relies on filter
        // matching.
        if (action.equals(AUTOSTART_INTENT_ACTION_EXPLICIT_BROADCAST))
            intent.setComponent(new ComponentName(context, AutostartReceiver.class));
        intent.putExtra(AUTOSTART_INTENT_EXTRA_TEST_ID, id);
        // The request code differs per action, so the two alarms do not replace each other; a
        // rerun with the same action reuses its PendingIntent, and FLAG_UPDATE_CURRENT puts in the
        // new id.
        return PendingIntent.getBroadcast(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void killSelf(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(context.getPackageName());

        // Before Ice Cream Sandwich the process exits at once; later versions wait for the UI to
        // be hidden, after every activity is finished below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            System.exit(0x1);
        } else {
            context.registerComponentCallbacks(new ComponentCallbacks2() {
                @Override
                public void onTrimMemory(int level) {
                    if (level == TRIM_MEMORY_UI_HIDDEN) {
                        logd("UI Hidden");
                        System.exit(0x1);
                    }
                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {

                }

                @Override
                public void onLowMemory() {

                }
            });
            // Finishing all activities hides the UI, which can bring the TRIM_MEMORY_UI_HIDDEN
            // call above that exits the process.
            ActivityTracker.getInstance().finishAllActivities();
        }

    }

    public static void launchSelf(Context context) {
        // Uses the package name from DeviceInfo rather than the one from the context.
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(DeviceInfo.getInstance().getPackageName()));
    }

    /***************************************************
     * Log functions Start
     ***************************************************/

    // Return Tag for this Class
    private static String getTag() {
        String clsname = "STO/" + AutostartDetector.class.getSimpleName();
        return clsname.length() <= 23 ? clsname : clsname.substring(0, 22) + "+";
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

    /***************************************************
     * Log functions End
     ***************************************************/

}
