/*
 * Selects which fields store() fills: none, the session pair, the user pair, or both.
 */
package com.renbelor.android.credential;

public enum CredentialType {
    NONE(0), SESSION(1), USER(2), BOTH(3);

    private int mType;

    CredentialType(int type) {
        mType = type;
    }
}
