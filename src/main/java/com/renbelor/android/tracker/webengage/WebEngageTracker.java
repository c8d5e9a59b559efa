/*
 * Forwards app tracking events to the WebEngage SDK. The SDK is set up when the tracker is
 * constructed, and login and logout events are mirrored into WebEngage user identity before the
 * event itself is recorded.
 */
package com.renbelor.android.tracker.webengage;

import android.app.Application;

import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.init.WebEngageInitializer;
import com.renbelor.android.init.WebEngageLogin;
import com.renbelor.android.tracker.RenbeLorEventTracker;
import com.renbelor.android.tracker.TrackableEvent;
import com.webengage.sdk.android.WebEngage;

public class WebEngageTracker implements RenbeLorEventTracker {

    public WebEngageTracker(Application app) {
        WebEngageInitializer.initialize(app);
    }

    @Override
    public void initialize() {

    }

    @Override
    public boolean canAccept(TrackableEvent event) {
        // Only events named "Device Info" are refused; every other event reaches trackEvent.
        return !event.hasName("Device Info");
    }

    @Override
    public void trackEvent(TrackableEvent event) {
        if (event.hasName("Logged In")) {
            Object userName = event.getParam("username");
            // A missing or non-String username skips the login call, but the event is still
            // tracked below.
            if (userName instanceof String) {
                WebEngageLogin.doLogin((String) userName);
            }
        } else if (event.hasName("Logged Out")) {
            WebEngageLogin.doLogout();
        }

        // Events with no parameters are tracked by name alone; otherwise the parameter map is sent
        // along with the name.
        if (event.getNumberOfParams() == 0) {
            WebEngage.get().analytics().track(event.getEventName());
        } else {
            WebEngage.get().analytics().track(event.getEventName(), event.getAsMap());
        }
    }

    @Override
    public void shutdown() {

    }

    @Override
    public String describe() {
        return "WebEngage Tracker for Adda52 Rummy" +
                (DeviceInfo.getInstance().isProdBuild() ? "" : ": ~YOUR_WEBENGAGE_LICENSE_CODE");
    }

}
