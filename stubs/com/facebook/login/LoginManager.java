// Stand-in for the Facebook SDK's LoginManager: signs in the test account set by
// setTestAccount (none by default: login is cancelled); results are posted on the main looper.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private static String accountId;
    private static String accountName;
    private static String accountEmail;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Test hook: the Facebook account on this device, signed in with a current token (as if it
     * had logged in earlier). A null id removes the account and the current token.
     */
    public static void setTestAccount(String id, String name, String email) {
        accountId = id;
        accountName = name;
        accountEmail = email;
        AccessToken.setCurrentAccessToken(id == null ? null : new AccessToken(id, name, email));
    }

    /**
     * The last registered callback receives the login results.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final AccessToken token = accountId == null ? null
                : new AccessToken(accountId, accountName, accountEmail);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    AccessToken.setCurrentAccessToken(token);
                }
                if (target == null) {
                    return;
                }
                if (token == null) {
                    target.onCancel();
                } else {
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
