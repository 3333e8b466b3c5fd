package app.pelritix.util.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import app.pelritix.JustRewardApplication;
import app.pelritix.R;
import app.pelritix.util.Logger;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets a push token, stores it as the registration id and broadcasts "registrationComplete"
 * locally. The broadcast is sent on failure too, so that the waiting screens move on; the stored
 * id is then left as it was.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final String token = InstanceID.getInstance(this)
                    .getToken(getString(R.string.gcm_sender_id), "GCM");
            Logger.logDebug(TAG, "GCM Registration Token: " + token);
            JustRewardApplication.getInstance().getUserPrefs().setRegistrationId(token);
        } catch (IOException e) {
            Logger.logError(TAG, "Failed to get the token: " + e.getMessage());
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
