/*
 * Unlike Firebase's interface, this stub class has no getId.
 */
package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance-id result.
 */
public class InstanceIdResult {

    private final String mToken;

    InstanceIdResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
