/*
 * Holds the server's answer to an upgrade check, mapped from JSON by Gson through the serialized
 * field names. It exposes the data with a few derived views, such as the parsed version, the
 * download Uri and the file name. The same object can be refreshed in place from new JSON with
 * applyJson, or written back out with toJson, so one instance can be stored and restored as text.
 */
package com.renbelor.android.upgrade;

import android.net.Uri;

import com.renbelor.android.util.JsonConvertible;
import com.renbelor.android.util.Version;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AppUpgrade implements JsonConvertible<AppUpgrade> {

    @SerializedName("upgrade_available")
    private boolean mIsUpgradable;

    @SerializedName("version")
    private String mNewVersion;

    @SerializedName("is_supported")
    private boolean mIsSupported;

    @SerializedName("link")
    private String mDownloadLink;

    @SerializedName("time_stamp")
    private long mTimestamp;

    @SerializedName("checksum")
    private String mChecksum;

    @SerializedName("release_note")
    private String mReleaseNotes;

    @SerializedName("filesize")
    private long mFileSize;

    @SerializedName("msg")
    private String mErrorMessage;

    /**
     * local_name is the only field with a setter, so callers fill it in after the JSON arrives; it
     * is serialized along with the rest.
     */
    @SerializedName("local_name")
    private String mLocalName;

    public boolean isUpgradable() {
        return mIsUpgradable;
    }

    /**
     * A new Version is built from the raw string on each call.
     */
    public Version getNewVersion() {
        return new Version(mNewVersion);
    }

    public String getDownloadLink() {
        return mDownloadLink;
    }

    public Uri getDownloadUri() {
        return Uri.parse(mDownloadLink);
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getChecksum() {
        return mChecksum;
    }

    public String getReleaseNotes() {
        return mReleaseNotes;
    }

    public long getFileSize() {
        return mFileSize;
    }

    /**
     * Takes the last path segment of the parsed link; for example, a link ending in /files/app.apk
     * gives app.apk.
     */
    public String getFileName(){
        return getDownloadUri().getLastPathSegment();
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
    
    public String getLocalName() {
        return mLocalName;
    }

    public void setLocalName(String localName) {
        this.mLocalName = localName;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AppUpgrade{");
        sb.append("mIsUpgradable=").append(mIsUpgradable);
        sb.append(", mNewVersion='").append(mNewVersion).append('\'');
        sb.append(", mIsSupported=").append(mIsSupported);
        sb.append(", mDownloadLink='").append(mDownloadLink).append('\'');
        sb.append(", mTimestamp=").append(mTimestamp);
        sb.append(", mChecksum='").append(mChecksum).append('\'');
        sb.append(", mReleaseNotes='");

        // Release notes are cut to at most 25 characters to keep the log line short. A
        // 40-character note shows only its first 25 characters, a shorter note shows whole, and
        // null shows as [null].
        int max = 25;
        String notes = mReleaseNotes == null
            ? "[null]"
            : (mReleaseNotes.substring(0, mReleaseNotes.length() > max? max: mReleaseNotes.length()));
        sb.append(notes).append('\'');
        
        sb.append(", mFileSize=").append(mFileSize);
        sb.append(", mErrorMessage='").append(mErrorMessage).append('\'');
        sb.append(", mLocalName='").append(mLocalName).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public AppUpgrade applyJson(String json) {
        // If the JSON parses to null, as Gson does for empty input, the object is left unchanged.
        // Otherwise every field, including local_name, is overwritten, so a key absent from the
        // JSON resets its field to the Gson default of false, 0 or null.
        AppUpgrade other = fromJson(json);
        if (other == null) {
            return this;
        }

        this.mIsUpgradable = other.mIsUpgradable;
        this.mNewVersion = other.mNewVersion;
        this.mIsSupported = other.mIsSupported;
        this.mDownloadLink = other.mDownloadLink;
        this.mTimestamp = other.mTimestamp;
        this.mChecksum = other.mChecksum;
        this.mReleaseNotes = other.mReleaseNotes;
        this.mFileSize = other.mFileSize;
        this.mErrorMessage = other.mErrorMessage;
        this.mLocalName = other.mLocalName;

        return this;
    }

    public static AppUpgrade fromJson(final String json) {
        return new Gson().fromJson(json, AppUpgrade.class);
    }
}
