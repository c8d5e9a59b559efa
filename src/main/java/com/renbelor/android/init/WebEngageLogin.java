/*
 * Tracks WebEngage login with a static flag under a class lock: while logged in, doLogin is
 * ignored even for a different identifier until doLogout clears the flag, and each login first
 * sets the platform attribute.
 */
package com.renbelor.android.init;

import com.renbelor.android.device.DeviceInfo;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;

public class WebEngageLogin {
    private static User webEngageUser = WebEngage.get().user();
    private static boolean sIsLoggedIn = false;

    public static synchronized void doLogin(String userIdentifier) {
        if(!sIsLoggedIn) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            webEngageUser.setAttribute("platform", deviceInfo.getAppFullName());
            webEngageUser.login(userIdentifier);
            sIsLoggedIn = true;
        }
    }

    public static synchronized void doLogout() {
        if(sIsLoggedIn) {
            webEngageUser.logout();
            sIsLoggedIn = false;
        }
    }
}
