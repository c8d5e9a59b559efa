package com.renbelor.android.credential;

/**
 * When a callback was supplied, exactly one of these methods is called per service connection. A
 * remote error is also reported as failure.
 */
public interface CredentialCallback {

    /**
     * Method called when credentials were received from the Companion.
     *
     * @param packageName Package name of the {@code Companion} that provided the credentials.
     * @param credential Credentials received from the Companion.
     *
     */
    void onCredentialRetrievalSucceeded(final String packageName,
            final RenbeLorCredential credential);

    /**
     * Method called when credentials could not be retrieved from the Companion.
     *
     * @param packageName Package name of the {@code Companion} that did not provide credentials.
     */
    void onCredentialRetrievalFailed(final String packageName);

}
