/*
 * Names for the credential intent category, the broadcast and retrieve actions, and the extra keys
 * for a package name and credential data; they are protected, so shared within this package and
 * its subclasses.
 */
package com.renbelor.android.credential;

public class CredentialConstants {

    protected static final String CREDENTIAL_INTENT_CATEGORY =
            "com.renbelor.android.CATEGORY_CREDENTIAL";
    protected static final String CREDENTIAL_INTENT_ACTION_BROADCAST =
            "com.renbelor.android.ACTION_CREDENTIAL_BROADCAST";
    protected static final String CREDENTIAL_INTENT_ACTION_RETRIEVE =
            "com.renbelor.android.ACTION_RETRIEVE_CREDENTIAL";

    protected static final String CREDENTIAL_INTENT_EXTRA_PACKAGE =
            "stockholm-credential-package-name";
    protected static final String CREDENTIAL_INTENT_EXTRA_DATA =
            "stockholm-credential-data";

}
