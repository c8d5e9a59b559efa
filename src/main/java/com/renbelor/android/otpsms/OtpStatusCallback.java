package com.renbelor.android.otpsms;

/**
 * otpSender is passed back exactly as given at registration. A timeout is also reported when the
 * SMS held no OTP.
 */
public interface OtpStatusCallback {

    /**
     * Callback for when an OTP was received
     * @param otp the OTP that was received
     */
    void onOtpReceived(String otpSender, String otp, long timestamp);

    /**
     * Callback for when an OTP timed out
     */
    void onOtpTimedOut(String otpSender);
}
