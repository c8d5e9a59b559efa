/*
 * Represents a credential owned by one app package: a session token with its key, a username with
 * its password, or both, plus the owning package name and a last-updated time in milliseconds. The
 * Builder fills in the package and time when they are missing and refuses to build unless at least
 * one pair is complete. The same pair classification drives equals, hashCode and compareTo.
 * Instances cross process boundaries as Parcelables and can be read from or applied as JSON
 * through Gson. One credential at a time is kept as JSON under a fixed key in the default shared
 * preferences.
 */
package com.renbelor.android.credential;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.util.JsonConvertible;
import com.google.gson.Gson;

import java.util.Comparator;

public final class RenbeLorCredential implements Parcelable, Comparable,
        JsonConvertible<RenbeLorCredential> {

    private static final String TAG = getTag();

    /**
     * Single preferences key, so each save replaces whatever credential was stored before.
     */
    private static final String STOCKHOLM_CREDENTIAL_STORE = "stockholm-credential-store";

    /**
     * Gson maps instance fields by their names, so renaming a field changes its JSON key and
     * previously stored JSON no longer fills it.
     */
    private static Gson sGson = new Gson();

    /**
     * Comparator that orders credentials in ascending order of their last-updated time;
     * <code>null</code> sorts first.
     */
    public static final Comparator<RenbeLorCredential> CREDENTIALS_ASCENDING_COMPARATOR =
            new Comparator<RenbeLorCredential>() {
                @Override
                public int compare(final RenbeLorCredential lhs, final RenbeLorCredential rhs) {
                    if (lhs == rhs) {
                        return 0;
                    }
                    // Identical references, including two nulls, compare as 0, and a null lhs
                    // sorts first. A null rhs reaches compareTo, which returns 1 because null is
                    // not a RenbeLorCredential, so nulls sort first either way.
                    if (lhs == null) {
                        return -1;
                    }
                    return lhs.compareTo(rhs);
                }
            };

    public static class Builder {
        private String mUsername;
        private String mPassword;
        private String mSessionToken;
        private String mSessionKey;
        private String mPackage;
        /**
         * Marker for unset: build replaces any value of zero or less with the current time, so
         * setLastUpdated(0) also yields now.
         */
        private long mLastUpdated = -1;

        public Builder setUsername(final String username) {
            this.mUsername = username;
            return this;
        }

        public Builder setPassword(final String password) {
            this.mPassword = password;
            return this;
        }

        public Builder setSessionToken(final String sessionToken) {
            this.mSessionToken = sessionToken;
            return this;
        }

        public Builder setSessionKey(final String sessionKey) {
            this.mSessionKey = sessionKey;
            return this;
        }

        public Builder setPackage(final String packageName) {
            this.mPackage = packageName;
            return this;
        }

        public Builder setLastUpdated(final long lastUpdated) {
            this.mLastUpdated = lastUpdated;
            return this;
        }

        /**
         * build writes the filled-in package and time back into the builder, so reusing one
         * builder keeps the first build's package and timestamp for later builds.
         */
        public RenbeLorCredential build() {
            if (mPackage == null) {
                mPackage = DeviceInfo.getInstance().getPackageName();
            }

            if (mLastUpdated <= 0L) {
                mLastUpdated = System.currentTimeMillis();
            }
            // Needs a complete pair, either token and key or username and password. Example: token
            // and username set with key and password null classify as NONE and throw
            // IllegalStateException.
            if (getCredentialType(mSessionToken, mSessionKey,
                    mUsername, mPassword) == CredentialType.NONE) {
                throw new IllegalStateException(
                        "Cannot build RenbeLorCredential - one of Token/Key " +
                        "or Username/Password are needed");
            }
            if (mPackage == null) {
                mPackage = DeviceInfo.getInstance().getPackageName();
            }


            return new RenbeLorCredential(this);
        }

    }

    private String mUsername;
    private String mPassword;
    private String mSessionToken;
    private String mSessionKey;
    private String mPackage;
    private long mLastUpdated;

    private RenbeLorCredential(final Builder b) {
        mUsername = b.mUsername;
        mPassword = b.mPassword;
        mSessionToken = b.mSessionToken;
        mSessionKey = b.mSessionKey;
        mPackage = b.mPackage;
        mLastUpdated = b.mLastUpdated;
    }

    // -------------------------------
    // Mandatory For Parcelable Object.
    // -------------------------------

    public static final Parcelable.Creator<RenbeLorCredential> CREATOR
        = new Parcelable.Creator<RenbeLorCredential>() {
        @Override
        public RenbeLorCredential createFromParcel(final Parcel in) {
            return new RenbeLorCredential(in);
        }

        @Override
        public RenbeLorCredential[] newArray(final int size) {
            return new RenbeLorCredential[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    private RenbeLorCredential(final Parcel in) {
        mUsername = in.readString();
        mPassword = in.readString();
        mSessionToken = in.readString();
        mSessionKey = in.readString();
        mPackage = in.readString();
        mLastUpdated = in.readLong();
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        dest.writeString(mSessionToken);
        dest.writeString(mSessionKey);
        dest.writeString(mPackage);
        dest.writeLong(mLastUpdated);
    }

    // ----------------------------
    // JsonConvertible Methods.
    // ----------------------------

    private static RenbeLorCredential fromJson(final String json) {
        // Gson creates the object without going through the Builder, so its defaults and pair
        // check do not apply; fields absent from the JSON stay null or 0.
        return sGson.fromJson(json, RenbeLorCredential.class);
    }

    @Override
    public String toJson() {
        return sGson.toJson(this);
    }

    @Override
    public RenbeLorCredential applyJson(final String json) {
        // When parsing yields null, this object is left untouched and null is returned. Otherwise
        // all six fields are overwritten, nulls included, and this is returned for chaining.
        final RenbeLorCredential appliedCredential = fromJson(json);
        if (appliedCredential == null) {
            return null;
        }

        this.mUsername = appliedCredential.mUsername;
        this.mPassword = appliedCredential.mPassword;
        this.mSessionToken = appliedCredential.mSessionToken;
        this.mSessionKey = appliedCredential.mSessionKey;
        this.mPackage = appliedCredential.mPackage;
        this.mLastUpdated = appliedCredential.mLastUpdated;

        return this;
    }

    // ---------------------
    // Getters And Setters.
    // ---------------------

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(final String username) {
        this.mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(final String password) {
        this.mPassword = password;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public void setSessionToken(final String sessionToken) {
        this.mSessionToken = sessionToken;
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    public void setSessionKey(final String sessionKey) {
        this.mSessionKey = sessionKey;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(final String packageName) {
        this.mPackage = packageName;
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(final long lastUpdated) {
        this.mLastUpdated = lastUpdated;
    }

    /**
     * Used by save so the stored time is the moment of saving.
     */
    public void setLastUpdatedAsNow() {
        this.mLastUpdated = System.currentTimeMillis();
    }

    @Override
    public int hashCode() {
        // Covers what equals compares: token and key when session based, else username and
        // password. A null field contributes the text "null".
        final CredentialType credentialType = getCredentialType(this);
        // BOTH counts as session based here and in equals, so username and password never affect
        // such a credential's hash. Example: token "a" with key "bc" and token "ab" with key "c"
        // both hash "abc". The hashes match although equals is false, which the hashCode contract
        // allows.
        if (isSessionBased(credentialType)) {
            return (getSessionToken() + getSessionKey()).hashCode();
        }
        // For NONE the identity hash is used, matching equals, under which a NONE credential
        // equals only itself.
        return isUserBased(credentialType) ? (getUsername() + getPassword()).hashCode()
                : super.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RenbeLorCredential)) {
            return false;
        }

        final RenbeLorCredential that = (RenbeLorCredential) o;
        final CredentialType credentialType = getCredentialType(this);
        // Types must match first, so a SESSION credential never equals a BOTH one even with the
        // same token and key.
        if (credentialType != getCredentialType(that)) {
            return false;
        }

        // For BOTH only token and key are compared; different usernames or passwords are ignored.
        if (isSessionBased(credentialType)) {
            return (getSessionToken().equals(that.getSessionToken())
                    && getSessionKey().equals(that.getSessionKey()));
        }

        if (isUserBased(credentialType)) {
            return (getUsername().equals(that.getUsername())
                    && getPassword().equals(that.getPassword()));
        }

        // Reached only for NONE, which can arise through the setters, a parcel or JSON; two
        // distinct such objects are never equal.
        return false;
    }

    @Override
    public int compareTo(final Object o) {
        // Equal credentials compare as 0 whatever their times, keeping compareTo consistent with
        // equals.
        if (equals(o)) {
            return 0;
        }

        // Any non-credential, null included, sorts before this one.
        if (!(o instanceof RenbeLorCredential)) {
            return 1;
        }

        // Order by last-updated time.
        final long diff = getLastUpdated() -
                ((RenbeLorCredential) o).getLastUpdated();
        // Example: this updated at 2000 and the other at 1500 gives diff 500, so this sorts after
        // it.
        if (diff > 0L) {
            return 1;
        } else if (diff < 0L) {
            return -1;
        } else {
            // Equal times: the text form decides, the same way round from either side.
            return toString().compareTo(o.toString());
        }
    }

    // ---------------
    // Storage Logic.
    // ---------------

    public static RenbeLorCredential load(final Context context) {
        // Returns null when nothing has been saved under the key.
        final String json = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(STOCKHOLM_CREDENTIAL_STORE, null);
        logd("Retrieved: " + json);

        return (json != null) ? fromJson(json) : null;
    }

    public void save(final Context context) {
        // Stamps the time before serializing, so both this object and the stored JSON carry the
        // save time; calling save therefore changes this object.
        setLastUpdatedAsNow();

        logd("Storing: " + toJson());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load in the same process sees the new value right away.
        PreferenceManager
                .getDefaultSharedPreferences(context).edit()
                .putString(STOCKHOLM_CREDENTIAL_STORE, toJson())
                .apply();
    }

    @Override
    public String toString() {
        return "RenbeLorCredential{" +
                "mUsername='" + mUsername + '\'' +
                ", mPassword='" + mPassword + '\'' +
                ", mSessionToken='" + mSessionToken + '\'' +
                ", mSessionKey='" + mSessionKey + '\'' +
                ", mPackage='" + mPackage + '\'' +
                ", mLastUpdated=" + mLastUpdated +
                '}';
    }

    private static CredentialType getCredentialType(final RenbeLorCredential credential) {
        if (credential == null) {
            return CredentialType.NONE;
        }

        return getCredentialType(credential.getSessionToken(), credential.getSessionKey(),
                credential.getUsername(), credential.getPassword());
    }

    /**
     * Classifies by which pairs are complete, meaning both members are non-null. Token and key
     * only gives SESSION, username and password only gives USER, all four gives BOTH, and anything
     * else NONE. Example: key null with username and password set gives USER.
     */
    private static CredentialType getCredentialType(final String sessionToken,
                final String sessionKey, final String username, final String password) {
        CredentialType result;

        if (sessionToken != null && sessionKey != null) {
            result = CredentialType.SESSION;

            if (username != null && password != null) {
                result = CredentialType.BOTH;
            }
        } else {
            result = (username != null && password != null)
                    ? CredentialType.USER
                    : CredentialType.NONE;
        }

        return result;
    }

    private static boolean isSessionBased(final CredentialType credentialType) {
        return credentialType == CredentialType.SESSION || credentialType == CredentialType.BOTH;
    }

    private static boolean isUserBased(final CredentialType credentialType) {
        return credentialType == CredentialType.USER || credentialType == CredentialType.BOTH;
    }

    // ------------
    // Misc Stuffs.
    // ------------

    private static String getTag() {
        // Log tags are limited to 23 characters, so longer tags are trimmed.
        final String tag = "STO/" + RenbeLorCredential.class.getSimpleName();
        // "STO/RenbeLorCredential" is 22 characters, so it is kept as is.
        if (tag.length() <= 23) {
            return tag;
        }

        // Mark the trimmed tag with a '+'.
        return tag.substring(0, 22) + "+";
    }

    private static void logi(final String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Logs only the current time in milliseconds as a timing marker.
     */
    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd() {
    }

    /**
     * Debug messages are dropped, so the logd calls in load and save write nothing to the log.
     */
    private static void logd(final String msg) {
    }

}
