package com.renbelor.android.util;

import com.renbelor.android.device.DeviceInfo;
import com.crashlytics.android.Crashlytics;

/**
 * A version of up to three dot-separated parts packed into an int, with two decimal digits for
 * each part after the first. For example, "2.3.4" is ((2*100)+3)*100+4 = 20304, and the base
 * "1.0.0" is 10000.
 */
public final class Version implements Comparable<Version>
{
    private final static int MAX_VERSION_COMPONENTS = 3;

    private String mOriginalVersionStr = null;
    private String mVersionStr = null;
    private int mVersionInt = 0;

    /* Base version is statically initialized */
    public static Version BASE_VERSION = new Version("1.0.0", true);


    /**
     * Constructs and initializes a Version from the given integer.
     * It is recommended to avoid the use of this method, as is best
     * to let the Version do this conversion.
     *
     * @param version the version as an integer
     * @throws UnsupportedVersionException If the given version is not valid
     */
    public Version(int version) {
        // If the version is invalid, throw an exception. Protection against incorrect use of API.
        if (!isValid(version)) {
            throw new UnsupportedVersionException(version);

        }
        mVersionInt = version;
        mVersionStr = parseVersion(version);
        mOriginalVersionStr = mVersionStr;
    }

    /**
     * Constructs a Version with the version string.
     * Version string must at most have 3 components; each component after the first must be at most 2 digits in length.
     * Missing trailing components are taken as zero.
     *
     * @param version the version string
     * @param isBaseVersion Whether this is the base version. Valid only for the static BASE_VERSION.
     * @throws UnsupportedVersionException
     */
    private Version(String version, boolean isBaseVersion) {

        if (version == null) {
            throw new UnsupportedVersionException();
        }

        mOriginalVersionStr = version;

        // Tokenize the above string now.
        String[] tokens = version.split("\\.");

        // split() drops trailing empty strings, so "2.3." yields two tokens and reads as 2.3.0.
        int tokenCount = tokens.length;
        if (tokenCount > MAX_VERSION_COMPONENTS) {
            throw new UnsupportedVersionException(version);
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 1, length = MAX_VERSION_COMPONENTS; i <= length; i++) {
            int versionComp = 0;
            if (i <= tokenCount) {
                try {
                    versionComp = Integer.parseInt(tokens[i - 1]);
                } catch (NumberFormatException e) {
                    if (!DeviceInfo.getInstance().isProdBuild()) {
                        e.printStackTrace();
                    }
                    Crashlytics.logException(e);
                    throw new UnsupportedVersionException(version);
                }
            }

            // Ensure the first component is never zero.
            if (i == 1 && versionComp == 0) {
                throw new UnsupportedVersionException(version);
            }

            // Ensure that the subsequent version components are at most 2 digits in length.
            if ( (i != 1) && (versionComp >= 100) ) {
                throw new UnsupportedVersionException(version);
            }

            // Ensure that version component is not negative.
            if ( (versionComp < 0) ) {
                throw new UnsupportedVersionException(version);
            }

            // Missing parts add zero, so "2.3" packs to 20300, the same as "2.3.0".
            mVersionInt = mVersionInt * 100 + versionComp;

            builder.append(versionComp);
            if (i < MAX_VERSION_COMPONENTS) {
                builder.append(".");
            }
        }

        // Short-circuit order matters here. While BASE_VERSION itself is being built the field is
        // still null, and isBaseVersion=true keeps it from being read. Every other string must
        // pack above 10000, so "1.0.0" is rejected but "1.0.1" (10001) is accepted.
        if (!isBaseVersion && (mVersionInt <= BASE_VERSION.mVersionInt)) {
            throw new UnsupportedVersionException(mVersionInt);
        }

        mVersionStr = builder.toString();
    }

    /**
     * Constructs a Version with the version string.
     * Version string must at most have 3 components; each component after the first must be at most 2 digits in length.
     * Missing trailing components are taken as zero.
     *
     * @param version the version string
     * @throws UnsupportedVersionException
     */
    public Version(String version) {
        this(version, false);
    }

    /**
     * Function to return this version as an integer.
     */
    public int getVersionAsInteger() {
        return mVersionInt;
    }

    /**
     * Returns the original version string.
     */
    public String getVersionAsString() {
        // This is the text as passed in. toString() gives the normalized three-part form, e.g.
        // "2.3" becomes "2.3.0".
        return mOriginalVersionStr;
    }

    @Override
    public String toString() {
        return mVersionStr;
    }

    @Override
    public int compareTo(Version o) {
        // Handle null by declaring this version to be higher.
        if (o == null) {
            return 1;
        }

        // The sign of the difference gives the order. Versions that pack to the same int compare
        // equal, which keeps this consistent with equals() and hashCode().
        return this.getVersionAsInteger() - o.getVersionAsInteger();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Version)) return false;
        return this.getVersionAsInteger() == ((Version)obj).getVersionAsInteger();
    }

    @Override
    public int hashCode() {
        return getVersionAsInteger();
    }

    private static String parseVersion(int version) {
        StringBuilder builder = new StringBuilder();
        int tmpVer = version;
        // Divisors 10000, 100, 1 unpack each part. For example, 20304 becomes "2.3.4".
        int size = 10000;
        for (int i = 1; i <= MAX_VERSION_COMPONENTS; i++) {
            int vComp = tmpVer / size;
            builder.append(vComp);
            if (i < MAX_VERSION_COMPONENTS) {
                builder.append(".");
            }

            tmpVer = tmpVer - vComp * size;
            size /= 100;
        }

        return builder.toString();
    }

    /**
     * Accepts 10001 through 999999, that is, above 1.0.0 and at most 99.99.99.
     */
    public static boolean isValid(int version) {

        // Version is invalid if either:
        // 1: It is less than equal to base version.
        // OR
        // 2. It is greater than 999999.
        return (version > BASE_VERSION.getVersionAsInteger()) && (version <= 999999);
    }

    /**
     * Only UnsupportedVersionException counts as invalid. Null also returns false.
     */
    public static boolean isValid(String version) {
        try {
            new Version(version);
            return true;
        } catch (UnsupportedVersionException e) {
            return false;
        }
    }

    public static class UnsupportedVersionException extends RuntimeException
    {
        public UnsupportedVersionException(int version) {
            super("Unsupported Version: " + version + " (" + parseVersion(version) + ")");
        }

        public UnsupportedVersionException(String version) {
            super("Unsupported Version: " + version);
        }

        public UnsupportedVersionException() {
            super("Unsupported Version");
        }
    }
}
