/*
 * Verifies downloaded update files and manages the directory that holds them.
 * processDownloadedFile moves a temporary download to its destination through moveToDestination,
 * then checks the length and the SHA-256 hex digest, and deletes the file if either check fails.
 * moveToDestination uses Files.move on API 26 and later and falls back to a streamed copy
 * otherwise. retrieveHighestAvailableVersionAndPurgeAllOthers scans the upgrades directory for
 * .apk archives of this package and deletes those that are unreadable, not newer than the
 * installed version, or beaten by a higher one. I/O failures in moving, path resolution and
 * hashing are sent to Crashlytics and signalled by null or false.
 */
package com.renbelor.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.renbelor.android.device.DeviceInfo;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

public class FileHelper
{
    private static final String TAG = getTag();

    /**
     * Chunk size, in bytes, for both the manual copy and the checksum reads.
     */
    private static final int BUFFER_SIZE = 8192;
    private static final String STORAGE_NAME = "Upgrades"; // Located in the app's files directory.

    /**
     * Returns dstFile only if the move succeeded and both checks passed. Returns null if either
     * argument is null, the temp file is missing, the move fails, or verification fails.
     * Verification runs on the moved file, so a bad download is removed from the destination.
     * expectedChecksum must be lowercase hex to match, because getChecksum emits lowercase.
     */
    public static File processDownloadedFile(Context context, File tempFile, File dstFile, long expectedSize, String expectedChecksum) {
        if (tempFile == null) {
            logd("srcFile is null");
            return null;
        }

        if (dstFile == null) {
            logd("dstFile is null");
            return null;
        }

        // These paths can be null if canonicalization fails, but here they feed only log messages.
        String srcFilePath = getPathAsString(tempFile);
        String outputFilePath = getPathAsString(dstFile);

        logd("Testing: " + srcFilePath + " for sanity [dst will be: " + outputFilePath + "]");
        if (!tempFile.exists()) {
            logd(srcFilePath + ": does not exist");
            return null;
        }

        if (!moveToDestination(context, tempFile, dstFile)) {
            return null;
        }

        // File exists. Now verify the size.
        boolean isDownloadValid = true;
        // The size is checked first, so a file with the wrong length is rejected without reading
        // it all for the hash.
        if (dstFile.length() != expectedSize) {
            logd(outputFilePath + ": size mismatch. Expected: " + expectedSize + " Actual: " + dstFile.length());
            isDownloadValid = false;
        }

        // Now verify checksum
        if (isDownloadValid) {
            String actualChecksum = getChecksum(dstFile);
            // A null checksum means hashing failed, and it is treated as a mismatch.
            if (actualChecksum == null || !actualChecksum.equals(expectedChecksum)) {
                logd(outputFilePath + ": checksum mismatch. Expected: " + expectedChecksum + " Actual: " + actualChecksum);
                isDownloadValid = false;
            }
        }

        if (isDownloadValid) {
            logd(outputFilePath + ": Verified OK.");
        } else {
            logd(outputFilePath + ": Verified Not OK. Deleting it.");
            // Null is returned whether or not the delete succeeds.
            dstFile.delete();
            dstFile = null;
        }
        return dstFile;
    }

    /**
     * Returns true if src and dst compare equal, if Files.move succeeds, or if the manual copy
     * finishes. Returns false if the parent directory cannot be made or both strategies fail.
     * File.compareTo compares pathnames as strings, so "a/../b" and "b" are treated as different
     * files.
     */
    private static boolean moveToDestination(Context context, File srcFile, File dstFile) {
        boolean success = false;
        if (srcFile.compareTo(dstFile) == 0) {
            // src and dst are the same.
            logd("Both src [" + srcFile.getAbsolutePath() + "] and dst [" + dstFile.getAbsolutePath() + "] are the same.");
            return true;
        }

        // Ensure the parent directory exists.
        dstFile.getParentFile().mkdirs();
        // mkdirs() also returns false when the directory already exists, so existence is checked
        // afterwards instead of using its result.
        if (!dstFile.getParentFile().exists()) {
            logd("Could not create all of: " + dstFile.getParentFile().getAbsolutePath());
            return false;
        }
        logd("Full path of output file: " + dstFile.getParentFile().getAbsolutePath());

        // Path and Files need API 26. On older devices success stays false and only the copy
        // branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Path sourcePath = srcFile.toPath();
                Path dstPath = dstFile.toPath();
                // REPLACE_EXISTING overwrites an older file at dst. If the move throws, the
                // exception is reported and the copy branch still runs.
                Files.move(sourcePath, dstPath, StandardCopyOption.REPLACE_EXISTING);
                success = true;
            } catch (Exception e) {
                logd("Files.move() failed: " + e.getLocalizedMessage());
                if (!DeviceInfo.getInstance().isProdBuild()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        }

        if (!success) {
            // Move failed or is unavailable, copy manually.
            if (dstFile.exists()) {
                logd(dstFile.getAbsolutePath() + ": already exists. Deleting.");
                dstFile.delete();
            }

            // The streams are declared outside the try so finally can close whichever ones opened.
            // in can be open while out is null if dst cannot be created.
            InputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(srcFile);
                out = new FileOutputStream(dstFile);

                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                // read returns -1 at end of stream. Only read bytes are written because the last
                // chunk is usually partial.
                while ( (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                // Delete temp file.
                srcFile.delete();
                // success does not depend on whether the source delete succeeded.
                success = true;
            } catch (Exception e) {
                logd("Custom move() failed: " + e.getLocalizedMessage());
                if (!DeviceInfo.getInstance().isProdBuild()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            } finally {
                // Close failures are reported but leave success as it was.
                try {
                    if (in != null) in.close();
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (Exception e) {
                    logd("close() failed: " + e.getLocalizedMessage());
                    if (!DeviceInfo.getInstance().isProdBuild()) {
                        e.printStackTrace();
                    }
                    Crashlytics.logException(e);
                }
            }
        }

        return success;
    }


    /**
     * The canonical path resolves ".", ".." and symlinks. Returns null when that throws, after
     * reporting it.
     */
    public static String getPathAsString(File file) {
        String path = null;
        try {
            path = file.getCanonicalPath();
        } catch (Exception e) {
            // Ignore this exception.
            logd("Error while getting full path: " + file.getAbsolutePath());
            if (!DeviceInfo.getInstance().isProdBuild()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

        return path;
    }

    /**
     * Same as getPathAsString but yields a File, also null on failure.
     */
    public static File getPathAsFile(File file) {
        File path = null;
        try {
            path = file.getCanonicalFile();
        } catch (Exception e) {
            // Ignore this exception.
            logd("Error while getting full file: " + file.getAbsolutePath());
            if (!DeviceInfo.getInstance().isProdBuild()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

        return path;
    }

    /**
     * Streams the whole file through SHA-256 and returns 64 lowercase hex characters, or null on
     * any exception. total is used only in the log line.
     */
    private static String getChecksum(File f) {
        try (InputStream fis = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] data = new byte[BUFFER_SIZE];

            int total = 0;
            int count = 0;
            while (true) {
                count = fis.read(data);
                if (count > 0) {
                    md.update(data, 0, count);
                    total += count;
                }
                if (count == -1) {
                    break;
                }
            }
            logd("For Checksum: Read total = " + total + " Declared size = " + f.length());
            byte[] bytes = md.digest();

            //Convert the digest to hexadecimal format
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Each byte becomes two hex characters. For example, 0x0a becomes "a" and is
                // padded to "0a", and the signed byte -1 is masked to 255 and gives "ff".
                if((bytes[i] & 0xff) < 0x10)
                {
                    sb.append("0" + Integer.toHexString((bytes[i] & 0xFF)));
                }
                else
                {
                    sb.append(Integer.toHexString(bytes[i] & 0xFF));
                }
            }
            logd("Computed checksum of " + f.getCanonicalPath() + " = " + sb.toString());

            return sb.toString();
        } catch (Exception e) {
            // Report the exception and return no checksum.
            if (!DeviceInfo.getInstance().isProdBuild()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * The directory is not created here. moveToDestination creates it as the parent of a
     * destination file.
     */
    public static File getUpgradesStorageDir(Context context) {
        return new File(context.getFilesDir(), STORAGE_NAME);
    }

    /**
     * The annotation only suppresses the lint API check; getNoBackupFilesDir itself requires API
     * 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static File getInstallStorageDir(Context context)
    {
        return new File(context.getNoBackupFilesDir(), "Install");
    }

    /**
     * Returns null if the directory is missing (listFiles gives null) or no newer archive of this
     * package exists. Versions compare by integer form, so with 2.1.0 installed and files 2.0.5,
     * 2.3.0 and 2.2.0, the file 2.0.5 is deleted as not newer, 2.3.0 is chosen, 2.2.0 is deleted
     * as lower, and 2.3.0 is returned. A versionName that Version rejects throws
     * UnsupportedVersionException out of this method.
     */
    public static Version retrieveHighestAvailableVersionAndPurgeAllOthers(Context context) {
        File parentDir = getUpgradesStorageDir(context);
        File[] apkFiles = parentDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return isApk(name);
            }
        });

        Version highestVersion = null;
        File highestVersionFile = null;
        if (apkFiles != null) {
            // APK Files found, now ensure that the APK files are those that are actually updates.
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            Version currentVersion = new Version(deviceInfo.getAppVersion());
            String packageName = deviceInfo.getPackageName();
            logd("Found: " + apkFiles.length + " APK files in download directory.");

            PackageManager packageManager = context.getPackageManager();
            for (File apkFile : apkFiles) {
                // A null result means the archive could not be parsed, and the file is deleted.
                PackageInfo info = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
                if (info == null) {
                    logd("Unable to fetch Archive Info for: " + apkFile.getAbsolutePath());
                    apkFile.delete();
                    continue;
                }

                logd("File: " + apkFile.getAbsolutePath()
                        + " Version: " + info.packageName + " v" + info.versionName);

                // Archives of other packages are skipped but left on disk.
                if (!info.packageName.equals(packageName)) {
                    // Not the same package.
                    continue;
                }

                // Ensure that the version is newer than the current version.
                Version fileVersion = new Version(info.versionName);
                // compareTo subtracts the integer forms, such as 2.1.0 giving 20100, so zero or
                // below means not newer.
                if (fileVersion.compareTo(currentVersion) <= 0) {
                    // Delete the file, does not apply.
                    apkFile.delete();
                    continue;
                }

                // Keep only the highest version; delete the previously chosen file
                // when a bigger version is found.
                if ( (highestVersionFile == null) || (fileVersion.compareTo(highestVersion) > 0) ) {
                    if (highestVersionFile != null && highestVersionFile.exists()) {
                        highestVersionFile.delete();
                    }
                    highestVersion = fileVersion;
                    highestVersionFile = apkFile;
                } else if (fileVersion.compareTo(highestVersion) < 0) {
                    // Superseded by the highest version found earlier in the listing.
                    apkFile.delete();
                }
            }
        }

        return highestVersion;
    }

    /**
     * Case-sensitive ".apk" suffix with at least one character before it. "a.apk" passes, while
     * ".apk" and "x.APK" do not.
     */
    private static boolean isApk(String filename) {
        if (filename == null) return false;
        int nameLen = filename.length();
        if (nameLen < 5) return false;
        char[] name = filename.toCharArray();
        return (     name[nameLen - 4] == '.'
                  && name[nameLen - 3] == 'a'
                  && name[nameLen - 2] == 'p'
                  && name[nameLen - 1] == 'k');
    }

    /**
     * "STO/FileHelper" has 14 characters, so it is returned unchanged.
     */
    private static String getTag()
    {
        String tag = "STO/" + FileHelper.class.getSimpleName();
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
