/*
 * Checks what DeviceInfo reports for the app as the test runner starts it. That covers its names,
 * versions, package, partner package and device type. It also checks the map form of those values,
 * whose keys are the getter names lowercased.
 */
package com.renbelor.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * DeviceInfo as the app's start takes it: the manifest's package on the default (mdpi) phone.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void snapshotOfTheLiteProductionApp() {
        // Lite type, Prod build and the partner package, all derived from the package
        // com.belrolio.rummyapp.lite.
        DeviceInfoRows.assertRow("RenbeLor", "Lite", "Prod", "com.belrolio.rummyapp", "mdpi", "phone");
        DeviceInfo info = DeviceInfo.getInstance();
        assertEquals("2.1.94", info.getAppVersion());
        assertEquals("1.17.5", info.getLibVersion());
        assertEquals("com.belrolio.rummyapp.lite", info.getPackageName());
        assertTrue(info.isPhone());
        assertFalse(info.isProApp());
    }

    @Test
    public void asMapIsKeyedByTheLowercasedGetters() {
        // Keys drop "get" and lowercase the rest, e.g. getPartnerPackage gives "partnerpackage".
        Map<String, Object> map = DeviceInfo.getInstance().asMap();
        assertEquals("RenbeLor", map.get("appname"));
        assertEquals("2.1.94", map.get("appversion"));
        assertEquals("com.belrolio.rummyapp", map.get("partnerpackage"));
        assertEquals("mdpi", map.get("screendensitybucket"));
        assertTrue(map.containsKey("deviceid"));
        // getInstance, getClass and getDownloadDirectory give no keys, so not every getter is
        // mapped.
        assertFalse(map.containsKey("instance"));
        assertFalse(map.containsKey("class"));
        assertFalse(map.containsKey("downloaddirectory"));
    }
}
