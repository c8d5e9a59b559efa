/*
 * Checks two FileHelper routines: processDownloadedFile, which moves a downloaded file into place
 * only when its length and SHA-256 match, and the upgrades-folder scan, which keeps the highest
 * version of this package and deletes the other apks. The helpers write plain text files. For the
 * scan, Robolectric's package manager shadow is told which package and version each path holds, so
 * no real APK is needed.
 */
package com.renbelor.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloaded upgrade files: the size and SHA-256 check, and the scan for the highest version.
 */
@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    // SHA-256 of "0123456789".
    private static final String SHA = "84d89877f0d4041efb6bf91a16f0248f2fd573e6af05c19f96bedb9f882f7882";

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void aDownloadIsKeptOnlyWhenSizeAndChecksumMatch() throws IOException {
        File dst = new File(FileHelper.getUpgradesStorageDir(mApp), "rummy.apk");

        File good = write(new File(mApp.getCacheDir(), "good.tmp"), "0123456789");
        // The file has the right length and hash, so it is moved to dst and the temporary file is
        // gone.
        assertEquals(dst, FileHelper.processDownloadedFile(mApp, good, dst, 10, SHA));
        assertTrue(dst.exists());
        assertFalse(good.exists());

        File shortFile = write(new File(mApp.getCacheDir(), "short.tmp"), "01234");
        // Five bytes against an expected 10 gives null. dst is also absent afterwards, even though
        // the previous step left a good file there.
        assertNull(FileHelper.processDownloadedFile(mApp, shortFile, dst, 10, SHA));
        assertFalse(dst.exists());

        File altered = write(new File(mApp.getCacheDir(), "altered.tmp"), "0123456780");
        // The length is right but the last character differs, so only the checksum check can
        // reject this file.
        assertNull(FileHelper.processDownloadedFile(mApp, altered, dst, 10, SHA));
        assertFalse(dst.exists());

        // A source file that does not exist gives null rather than an exception.
        assertNull(FileHelper.processDownloadedFile(mApp, new File(mApp.getCacheDir(), "missing.tmp"), dst, 10, SHA));
    }

    @Test
    public void scanKeepsTheHighestNewerVersionOfThisPackageOnly() throws IOException {
        File dir = FileHelper.getUpgradesStorageDir(mApp);
        File newer = apk(dir, "a.apk", "com.belrolio.rummyapp.lite", "2.2.0");
        File highest = apk(dir, "b.apk", "com.belrolio.rummyapp.lite", "2.3.0");
        File older = apk(dir, "c.apk", "com.belrolio.rummyapp.lite", "2.0.0");
        File other = apk(dir, "d.apk", "com.example.other", "3.0.0");
        File unreadable = write(new File(dir, "e.apk"), "not an apk");
        File notes = write(new File(dir, "notes.txt"), "kept");

        // Only b.apk at 2.3.0 survives among this package's files. The 2.2.0 and 2.0.0 files and
        // the unreadable e.apk are deleted, while the other package's apk and the non-apk
        // notes.txt are left alone.
        assertEquals("2.3.0", FileHelper.retrieveHighestAvailableVersionAndPurgeAllOthers(mApp).toString());

        assertTrue(highest.exists());
        assertTrue(other.exists());
        assertTrue(notes.exists());
        assertFalse(newer.exists());
        assertFalse(older.exists());
        assertFalse(unreadable.exists());
    }

    private File apk(File dir, String name, String packageName, String version) throws IOException {
        File file = write(new File(dir, name), name);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        // The shadow answers archive queries for this path with the given info, whatever the file
        // actually contains.
        shadowOf(mApp.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
        return file;
    }

    private static File write(File file, String content) throws IOException {
        // Creates the upgrades folder or cache folder on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }
}
