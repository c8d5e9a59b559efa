package com.renbelor.android.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.renbelor.android.tracker.EventDispatcher;
import com.renbelor.android.tracker.TrackableEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Housekeeping function checking what's installed on the device.
 * - Has a set of package names of interest
 * - matches installed applications against that set and dispatches the matches as an event
 *
*/

public class InterestedNames {
    private static final String TAG = getTag();

    // store package names in an ArrayList
    private static List<String> sInterestedNames = new ArrayList<>();

    // fill in the Interested Apps here.
    static {
        sInterestedNames.add("com.octro.rummy");
        sInterestedNames.add("com.games24x7.ultimaterummy.playstore");
        sInterestedNames.add("com.games24x7.cardclub.playstore");
        sInterestedNames.add("com.khelplay.rummy");
        sInterestedNames.add("air.com.ace2three.mobile");
        sInterestedNames.add("com.jungleegames.rummy");
        sInterestedNames.add("com.wittygames.rummyking");
        sInterestedNames.add("air.com.ace2three.mobile.cash");
        sInterestedNames.add("air.air.com.indianrummynetwork.classicrummy");
        sInterestedNames.add("com.deccan.rummy");
        sInterestedNames.add("io.jungleerummy.jungleegames");
        sInterestedNames.add("com.khelplay.rummy");
        sInterestedNames.add("apps.rummycircle.com.mobilerummy");
        sInterestedNames.add("com.passiongaming.rummypassion");
        sInterestedNames.add("com.gameskraft.rummyculture");
    }

    // Process the list
    public static void process(final Context context) {
        // get the Package manager
        PackageManager pm = context.getPackageManager();

        // The event is dispatched even when no package matches, with zero parameters.
        final TrackableEvent apps = new TrackableEvent("Interested Names");

        // walk the installed applications
        for (ApplicationInfo app : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            String pkg = app.packageName;

            // is this one of the interested packages?
            if (sInterestedNames.contains(pkg)) {
                // now get the installer site.
                String installer = pm.getInstallerPackageName(app.packageName);
                // A null installer means the platform records none for that package, e.g. one
                // installed over adb.
                if (installer == null) {
                    installer = "Unknown";
                }
                // The key carries both names and the value is constant, e.g. "pkg/Unknown" ->
                // "Found".
                apps.addParam(app.packageName + "/" + installer, "Found");
            }
        }
        logd("Dispatching: " + apps.getEventName() + " ParamCount: " + apps.getNumberOfParams());
        EventDispatcher.getInstance().dispatchEvent(apps);
    }

    // logging stuff
    private static String getTag() {
        String tag = "STO/" + InterestedNames.class.getSimpleName();
        // "STO/InterestedNames" is 19 characters, within the 23-character log tag limit.
        return tag.length()<=23 ? tag : tag.substring(0,22)+"+";
    }

    private static void logi(String message) {
        Log.i(TAG, message);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd(String message) {
    }

    private static void logd() {
    }
}
