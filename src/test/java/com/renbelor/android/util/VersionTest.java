/*
 * Checks how Version parses dotted strings, packs them into one integer and orders them, and which
 * strings and integers it refuses.
 */
package com.renbelor.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Version strings, their packed form and order.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Test
    public void parsePackAndCompare() {
        Version installed = new Version("2.1.94");
        // Packing is major*10000 + minor*100 + patch, so 2.1.94 gives 20000 + 100 + 94 = 20194.
        assertEquals(20194, installed.getVersionAsInteger());
        Version shortForm = new Version("2.3");
        assertEquals("2.3.0", shortForm.toString());
        // toString fills in the missing patch as 0, while getVersionAsString returns the text as
        // it was given.
        assertEquals("2.3", shortForm.getVersionAsString());
        assertEquals(shortForm, new Version(20300));
        assertEquals("2.3.4", new Version(20304).toString());
        assertTrue(shortForm.compareTo(installed) > 0);
        assertTrue(installed.compareTo(shortForm) < 0);
        // Any version compares above null.
        assertTrue(installed.compareTo(null) > 0);
    }

    @Test
    public void rejectsWhatItCannotPack() {
        // Refused: anything at or below 1.0.0, a minor of 100 (which does not fit two digits),
        // four parts, a non-numeric part, a negative number, and null.
        for (String bad : new String[]{"1.0.0", "0.9.9", "2.100.0", "2.1.3.4", "2.x", "-2.1", null}) {
            assertFalse(String.valueOf(bad), Version.isValid(bad));
        }
        // Valid packed values run from 10001 to 999999; 10000 (1.0.0) and 1000000 are outside that
        // range.
        assertFalse(Version.isValid(10000));
        assertTrue(Version.isValid(10001));
        assertTrue(Version.isValid(999999));
        assertFalse(Version.isValid(1000000));
        try {
            new Version(10000);
            throw new AssertionError("packed the base version");
        } catch (Version.UnsupportedVersionException expected) {
            // At or below 1.0.0.
        }
    }
}
