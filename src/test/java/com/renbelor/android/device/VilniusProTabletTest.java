package com.renbelor.android.device;

import com.renbelor.android.RenamedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Vilnius Pro production app on an xhdpi tablet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RenamedApp.VilniusApp.class, qualifiers = "sw600dp-xhdpi")
public class VilniusProTabletTest {

    @Test
    public void snapshot() {
        DeviceInfoRows.assertRow("Vilnius", "Pro", "Prod", "com.renbelor.vilnius.lite", "xhdpi", "tablet");
    }
}
