/*
 * On non-production builds with mounted external storage, starts a logcat child process that
 * writes this process's main log buffer to a file in the app's external "Logs" directory. A first
 * logcat call is awaited before the capturing process starts. The capturing process is not awaited
 * or kept, and keeps writing after the method returns.
 */
package com.renbelor.android.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.renbelor.android.device.DeviceInfo;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogSaver
{
    private static final String TAG = getTag();

    /**
     * Each call starts another capture process. The file name joins the yyyy-MM-dd date with the
     * pid padded to seven digits, so pid 1234 gives "logcat-<date>-0001234.log".
     */
    public static void startSavingLogs(Context context) {
        if (!canLog()) {
            logd("Not saving logs (external storage is not available)");
            return;
        }

        logd("Saving logs to external storage");
        File logDirectory = context.getExternalFilesDir("Logs");
        logd("logDirectory = " + logDirectory.getAbsolutePath());
        if (!logDirectory.exists()) {
            logDirectory.mkdirs();
        }

        logd("Starting logcat redirect process");
        try {
            Runtime runtime = Runtime.getRuntime();

            // Whitelist self.
            int pid = android.os.Process.myPid();
            logd("Whitelisting self (to avoid losing logs).");
            // waitFor blocks until this command exits, so its setting is in place before capture
            // starts.
            runtime.exec(new String[]{"logcat", "-P", "/" + pid}).waitFor();

            File logFile = new File(logDirectory, "logcat-" + today() + "-" + String.format("%07d", pid) + ".log");
            logd("Running [PID = " + pid + "]: logcat -b main -f " + logFile);
            // --pid limits output to this process's lines, and -f makes logcat itself write the
            // file.
            runtime.exec(new String[]{"logcat", "-b", "main", "--pid=" + pid, "-f", logFile.getPath()});
        } catch (Exception e) {
            logd("Log saving failed: " + e.getLocalizedMessage());
            if (!DeviceInfo.getInstance().isProdBuild()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    private static String today() {
        // A fixed locale keeps digits and the pattern the same whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date());
    }

    private static boolean canLog() {
        return !DeviceInfo.getInstance().isProdBuild()
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * "STO/LogSaver" has 12 characters, so it is returned unchanged.
     */
    private static String getTag()
    {
        String tag = "STO/" + LogSaver.class.getSimpleName();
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

    private static void logi()
    {
        logi("TS:" + System.currentTimeMillis());
    }
}
