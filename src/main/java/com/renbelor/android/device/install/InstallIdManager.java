package com.renbelor.android.device.install;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.device.RunType;
import com.renbelor.android.util.FileHelper;
import com.renbelor.android.util.Version;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/** Life cycle management of the installation ID including persistence to disk, etc
 *
*/

public class InstallIdManager {
    /**
     * This preference key holds the version recorded by the previous run, stored as an integer.
     */
    private static final String             STOCKHOLM_APPLICATION_VERSION_CODE = "stockholm-application-version-code";
    /**
     * Evaluated when this class loads, so DeviceInfo must already be able to supply the app name
     * at that point.
     */
    private static final String             STOCKHOLM_INSTALL_ID_FILE          = DeviceInfo.getInstance().getAppName() + ".txt";
    private static final String             TAG                                = getTag();
    /**
     * Read back from preferences when no version was ever saved, and mapped to
     * Version.BASE_VERSION.
     */
    public static final  int               VERSION_CODE_DOESNT_EXIST = -1;

    private static final InstallIdManager  INSTANCE                           = new InstallIdManager();

    private InstallIdManager() {
    }

    public static InstallIdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the location of the install id file.
     * @param context your friendly neighbourhood context
     * @return the file that contains the installation identifier
     */
    private File getInstallIdFile(final Context context) {
        File dir = FileHelper.getInstallStorageDir(context);
        if (!dir.exists()) {
            // The mkdirs result is not checked. If it fails, the later read or write fails and is
            // only logged.
            dir.mkdirs();
        }
        return new File(dir, STOCKHOLM_INSTALL_ID_FILE);
    }

    /**
     * Reads the installation identifier from the given file.
     * @param installIdFile the install id file
     * @return the identifier read, or an invalid identifier if the file is missing or unreadable
     */
    private InstallationIdentifier readInstallIdFile(final File installIdFile) {
        // Prepare the InstallId Structure to return
        InstallationIdentifier iid = new InstallationIdentifier();

        // only do this if the file exists.
        if (!installIdFile.exists()) {
            logd(installIdFile.getAbsolutePath() + " : Does not exist");
            return iid;
        }

        // read all the content of the file as a single string
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(installIdFile))) {
            // Lines are joined without separators. This still forms the single JSON object that
            // saveInstallIdFile writes.
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                sb.append(line);
            }
        } catch (IOException e) {
            logd("Reading " + installIdFile.getAbsolutePath() + " : " + e.getLocalizedMessage());
            if (!DeviceInfo.getInstance().isProdBuild()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
            return iid;
        }
        // A parsed file that lacks the id or the version leaves the invalid identifier with the
        // base version.
        return iid.applyJson(sb.toString());
    }

    /**
     * Creates a new installation identifier for the current app version and writes it to the file.
     * @param installIdFile the install id file
     * @return the newly created identifier
     */
    private InstallationIdentifier saveInstallIdFile(final File installIdFile) {
        // Creates a fresh random id tied to the current app version. If the write fails, the id is
        // still returned but not saved, so the next run again finds no file.
        InstallationIdentifier iid = new InstallationIdentifier(UUID.randomUUID().
                toString(), DeviceInfo.getInstance().getAppVersion());

        try (BufferedWriter bw = new BufferedWriter(new FileWriter(installIdFile))) {
            bw.write(iid.toJson());
        } catch (IOException e) {
            logd("Writing " + installIdFile.getAbsolutePath() + " : " + e.getLocalizedMessage());
            if (!DeviceInfo.getInstance().isProdBuild()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
            return iid;
        }
        return iid;
    }

    /**
     * No file gives FIRST_RUN_AFTER_INSTALL without a saved preference, else
     * FIRST_RUN_AFTER_REINSTALL. A preference equal to this version gives
     * NORMAL_APPLICATION_LAUNCH. Otherwise this version is compared with the preference, or with
     * the file version when no preference exists.
     */
    public RunType getRunType(Context context) {
        // Run Type to Return
        RunType rt = RunType.UNKNOWN_INSTALL_STATUS;

        // Get the Install Id File
        File ifile = getInstallIdFile(context);

        // get the version for this run.
        Version thisVersion= new Version(DeviceInfo.getInstance().getAppVersion());

        // get the saved version
        Version lastRunVersion  = getSavedVersion(context);

        // read the install id file to obtain the data that has been saved.
        InstallationIdentifier instId = readInstallIdFile(ifile);

        // Both saved versions are read above, before saveVersion overwrites the preference. Saving
        // first would make most runs look like normal launches.
        logd("Versions: " +
                " This: " + thisVersion.toString() +
                " Last: " + lastRunVersion.toString() +
                " Saved: "+ instId.getVersion());

        // Update the saved version *unconditionally*
        saveVersion(context, thisVersion);

        // file does not exist?  First run -
        if (!ifile.exists()) {
            // The file is created immediately, so the next run with the same version is a normal
            // launch.
            logd("Does not Exist: " + ifile.getAbsolutePath());

            // create the file with an install id
            saveInstallIdFile(ifile);

            // Install id file not existing means either first run after install or first run after re-install
            if (lastRunVersion.equals(Version.BASE_VERSION)) {
                rt = RunType.FIRST_RUN_AFTER_INSTALL;
            } else {
                rt = RunType.FIRST_RUN_AFTER_REINSTALL;
            }

            return rt;
        }

        // Stays the base version if the stored version string cannot be parsed. With no
        // preference, that ends in UNKNOWN_INSTALL_STATUS.
        Version fileRunVersion = Version.BASE_VERSION;

        // file exists read and get the version saved in it
        try {
            fileRunVersion = new Version(instId.getVersion());
        } catch (RuntimeException e) {
            logd("instId: " + instId.toString() + "/" + e.getLocalizedMessage());
            if (!DeviceInfo.getInstance().isProdBuild()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

        logd("Versions: " +
                " This: " + thisVersion.toString() +
                " Last: " + lastRunVersion.toString() +
                " Saved: "+ instId.getVersion());

        if (lastRunVersion.equals(Version.BASE_VERSION)) {
            // no saved version in preferences, but the install id file survived.
            if (thisVersion.equals(fileRunVersion)) {
                rt = RunType.LAUNCH_AFTER_CLEAR_DATA;
                return rt;
            }
        } else {
            // When the preference differs from this version, it replaces the file version as the
            // baseline for the comparison below.
            if (thisVersion.equals(lastRunVersion)) {
                // *nothing has changed*
                rt = RunType.NORMAL_APPLICATION_LAUNCH;
                return rt;
            }
            // otherwise compare against the last run version from the preferences.
            fileRunVersion = lastRunVersion;
        }

        // finally all boils down to differential comparison of thisVersion with fileRunVersion
        if (fileRunVersion.equals(Version.BASE_VERSION)) {
            // There is nothing to compare against, e.g. cleared data combined with an unparseable
            // file version.
            rt = RunType.UNKNOWN_INSTALL_STATUS;
            return rt;
        }

        // newer than the compared version is an upgrade, older is a downgrade
        int result = thisVersion.compareTo(fileRunVersion);
        // A positive result means this version sorts after the saved baseline.
        if (result > 0) {
            rt = RunType.FIRST_RUN_AFTER_UPGRADE;
        } else if (result < 0) {
            rt = RunType.FIRST_RUN_AFTER_DOWNGRADE;
        } else {
            rt = RunType.UNKNOWN_INSTALL_STATUS;
        }
        return rt;
    }

    private Version getSavedVersion(Context context) {
        int code = PreferenceManager.
                getDefaultSharedPreferences(context).
                getInt(STOCKHOLM_APPLICATION_VERSION_CODE, VERSION_CODE_DOESNT_EXIST);
        // -1 is reserved for "absent". Any other stored integer is converted back with new
        // Version(int).
        if (code == VERSION_CODE_DOESNT_EXIST) {
            return Version.BASE_VERSION;
        }
        // otherwise convert to version.
        return new Version(code);
    }

    private void saveVersion(Context context, Version lastRunVersion) {
        logd("Saving version: " + lastRunVersion.toString());
        // apply() writes to disk asynchronously, but the in-memory preference value changes
        // immediately.
        PreferenceManager.
                getDefaultSharedPreferences(context).
                edit().
                putInt(STOCKHOLM_APPLICATION_VERSION_CODE, lastRunVersion.getVersionAsInteger()).
                apply();
    }

    // logging stuff
    private static String getTag() {
        String tag = "STO/" + InstallIdManager.class.getSimpleName();
        // "STO/InstallIdManager" is 20 characters, within the 23-character log tag limit.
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
