// Stand-in for the Digits SDK's DigitsSession: the signed-in phone number.
package com.digits.sdk.android;

public class DigitsSession {

    private final String phoneNumber;

    DigitsSession(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
