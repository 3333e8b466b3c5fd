// Stand-in for Google's push client InstanceID: the token is a random id made once on this device;
// no network.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private final Context appContext;
    private final String token = UUID.randomUUID().toString();

    private InstanceID(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized InstanceID getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new InstanceID(appContext);
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return token;
    }
}
