/*
 * Holds one assertion helper for DeviceInfo's derived fields. It checks the app's name, type,
 * build type, partner package, density bucket and device type. It also checks that the full name
 * is built as name-Android-type-build, e.g. "RenbeLor", "Lite", "Prod" gives
 * "RenbeLor-Android-Lite-Prod".
 */
package com.renbelor.android.device;

import static org.junit.Assert.assertEquals;

/**
 * What DeviceInfo derives from the package name and the resources.
 */
final class DeviceInfoRows {

    private DeviceInfoRows() {}

    static void assertRow(String name, String type, String build, String partner, String density, String deviceType) {
        DeviceInfo info = DeviceInfo.getInstance();
        assertEquals(name, info.getAppName());
        assertEquals(type, info.getAppType());
        assertEquals(build, info.getAppBuildType());
        assertEquals(name + "-Android-" + type + "-" + build, info.getAppFullName());
        assertEquals(partner, info.getPartnerPackage());
        assertEquals(density, info.getScreenDensityBucket());
        assertEquals(deviceType, info.getDeviceType());
    }
}
