// Stand-in for the Facebook SDK's AccessToken: a token made on this device for the test account
// (see LoginManager.setTestAccount); it carries that account's profile for the "me" request.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    final String userId;
    final String name;
    final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        currentAccessToken = token;
    }
}
