/*
 * Holds an installation id, an app version string and a creation timestamp, and converts them to
 * and from JSON with Gson. The no-argument constructor gives INVALID_IDENTIFIER with the base
 * version, which is what readers get back when nothing valid is found. applyJson copies only id
 * and version from parsed JSON into an existing instance and keeps that instance's own timestamp.
 */
package com.renbelor.android.device.install;

import com.renbelor.android.util.JsonConvertible;
import com.renbelor.android.util.Version;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** Object / JSON converter for Installation Identifier
 *
*/

public class InstallationIdentifier implements JsonConvertible<InstallationIdentifier>{
    // fields
    public static final String INVALID_IDENTIFIER = "invalid-identifier";

    /**
     * These keys fix the stored JSON format; renaming them stops files written earlier from being
     * read back.
     */
    @SerializedName("install_id")
    private String      mIdentifier;
    @SerializedName("install_version")
    private String      mVersion;
    @SerializedName("install_time")
    private long        mTimestamp;

    // constructor
    public InstallationIdentifier() {
        this(INVALID_IDENTIFIER, Version.BASE_VERSION);
    }

    public InstallationIdentifier(String id, String version) {
        this.mIdentifier = id;
        this.mVersion    = version;
        // The timestamp is the construction time; applyJson never replaces it with the stored
        // install_time.
        this.mTimestamp  = System.currentTimeMillis();
    }

    public InstallationIdentifier(String id, Version version) {
        this(id, version.toString());
    }

    // getters / setters
    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        this.mIdentifier = identifier;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    // serialization json
    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    // de-serialization json
    @Override
    public InstallationIdentifier applyJson(final String json) {
        // create an instance of InstallationIdentifier
        InstallationIdentifier lhs = InstallationIdentifier.fromJson(json);
        // If parsing yields no object, or an object with a null id or version, the current values
        // stay, so a default instance remains invalid rather than half filled.
        if (lhs == null || lhs.getIdentifier() == null || lhs.getVersion() == null) {
            // got back a null object.
            return this;
        }
        // apply the json to this object.
        setIdentifier(lhs.getIdentifier());
        // Id and version are only set once both are known to be non-null, so they are never
        // updated one without the other.
        setVersion(lhs.getVersion());
        return this;
    }

    public static InstallationIdentifier fromJson(final String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, InstallationIdentifier.class);
    }

    @Override
    public String toString() {
        return "InstallationIdentifier{" +
                "mIdentifier='" + mIdentifier + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mTimestamp=" + mTimestamp +
                '}';
    }


}
