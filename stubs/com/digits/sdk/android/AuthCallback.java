// Stand-in for the Digits SDK's AuthCallback: the outcome of a phone sign-in.
package com.digits.sdk.android;

public interface AuthCallback {

    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
