/*
 * Splash screen that waits for four completion flags in completedSteps before opening
 * MainActivity, if auto-login succeeded, or AuthenticateActivity otherwise, never sooner than two
 * seconds after the last resume. onCreate registers a local-broadcast receiver and starts
 * RegistrationIntentService when Play Services is usable; that broadcast, or skipping the Play
 * Services dialog, completes step 1. Each onResume clears steps 2 to 4 and reruns them:
 * stored-credential login over the shared request queue, device id creation, and a content-ready
 * mark. Every completion calls openNextScreenWhenReady, which returns early until all four flags
 * are set.
 */
package app.pelritix.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.pelritix.BaseActivity;
import app.pelritix.JustRewardApplication;
import app.pelritix.MainActivity;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Profile;
import app.pelritix.parser.ProfileParser;
import app.pelritix.util.DeviceIdUtil;
import app.pelritix.util.Logger;
import app.pelritix.util.NetworkStateMonitor;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.QueryParams;
import app.pelritix.util.RequestManager;
import app.pelritix.util.UserPreferences;
import app.pelritix.util.gcm.GcmDialog;
import app.pelritix.util.gcm.GcmDialogListener;
import app.pelritix.util.gcm.RegistrationIntentService;

import app.pelritix.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;

import org.json.JSONException;

public class SplashScreenActivity extends BaseActivity {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    private ProgressBar progressBar;
    private BroadcastReceiver registrationReceiver;
    /**
     * Set at each onResume; openNextScreenWhenReady measures the two-second minimum from it.
     */
    private long startTime;
    /**
     * Outcome of the auto-login step, read only when navigating; false for offline, missing
     * credentials, errors, unparsable responses and rejected profiles.
     */
    private boolean userLoggedIn;

    private Handler handler;
    /**
     * Steps that must all be true in completedSteps before leaving; order does not matter since
     * each is checked in turn.
     */
    private int[] requiredSteps;
    /**
     * Keys are step numbers; an absent key reads as false, so steps not yet recorded count as
     * pending.
     */
    private SparseBooleanArray completedSteps;

    @Override
    public Screen getScreen() {
        return Screen.SplashActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        handler = new Handler();
        // Steps: 1 GCM registration, 2 auto login, 3 device id, 4 content ready
        requiredSteps = new int[] { 2, 1, 3, 4 };
        completedSteps = new SparseBooleanArray();
        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final UserPreferences prefs = JustRewardApplication.getInstance().getUserPrefs();
                // The broadcast marks the registration id as set and completes step 1.
                prefs.setRegistrationIdSet(true);
                final String regId = prefs.getRegistrationId();
                Logger.logDebug(TAG, "RegId " + regId);

                completedSteps.put(1, true);
                openNextScreenWhenReady();
            }
        };
        // Registered for the activity's life, so that a registration finishing while paused is not lost
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter("registrationComplete"));

        // If this returns false no service starts; step 1 then completes only through the dialog's
        // skip or a later recheck in onResume.
        if (checkPlayServices()) {
            final Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the market with no registration done: Play Services is checked again
        if (gcmDialog != null && !gcmDialog.isShowing() && !completedSteps.get(1) && checkPlayServices()) {
            // gcmDialog is assigned by checkPlayServices; no restart happens while it is showing
            // or once step 1 is done, and the check itself may show a new dialog if Play Services
            // is still unavailable.
            startService(new Intent(this, RegistrationIntentService.class));
        }

        // Step 1, the registration, keeps its state; the others run again below
        for (final int step : requiredSteps) {
            if (step != 1) completedSteps.put(step, false);
        }

        setProgressVisible(true);

        // Restarting the clock here means each return to the splash waits another two seconds
        // before leaving.
        startTime = System.currentTimeMillis();
        attemptAutoLogin();
        checkDeviceId();
        // This runs last, so when steps 1 to 3 are already done (for example offline with
        // registration finished) its call is the one that finds every flag true.
        markContentReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
    }

    @Override
    public boolean isRegistrationRequired() {
        return false;
    }

    private void openNextScreenWhenReady() {
        // Leave the splash screen only once every step is done, after at least 2 seconds
        for (final int step : requiredSteps) {
            if (!completedSteps.get(step)) return;
        }

        final long timeElapsed = System.currentTimeMillis() - startTime;
        // With 500 ms elapsed the launch is posted 1500 ms later; with 2500 ms it happens at once.
        if (timeElapsed > 2000) {
            setProgressVisible(false);
            // userLoggedIn picks the target: MainActivity after a successful auto-login,
            // AuthenticateActivity otherwise; finish removes the splash from the back stack.
            final Intent intent = new Intent(SplashScreenActivity.this, userLoggedIn ?
                    MainActivity.class : AuthenticateActivity.class);
            startActivity(intent);
            finish();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(false);

                    final Intent intent = new Intent(SplashScreenActivity.this, userLoggedIn ?
                            MainActivity.class : AuthenticateActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000 - timeElapsed);
        }
    }

    private void checkDeviceId() {
        String deviceId = getUserPrefs().getDeviceId();
        // A device id is generated only when none is stored; later launches reuse the saved one.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIdUtil.getDeviceUuid(this);
            getUserPrefs().setDeviceId(deviceId);
        }
        Logger.logDebug(TAG, "deviceId = " + deviceId);

        completedSteps.put(3, true);
        openNextScreenWhenReady();
    }

    private void attemptAutoLogin() {
        final String email = getUserPrefs().getEmail();
        final String password = getUserPrefs().getPassword();
        final NetworkStateMonitor monitor = NetworkStateMonitor.getInstance(this);
        // Offline or missing credentials skip the request and complete step 2 at once as not
        // logged in.
        if (!monitor.isConnected() || TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            userLoggedIn = false;
            completedSteps.put(2, true);
            openNextScreenWhenReady();
        } else {
            final boolean isNormalLogin = getUserPrefs().isNormalLogin();
            doLogin(email, password, isNormalLogin);
        }
    }

    private void doLogin(final String email, final String password, final boolean appLogin) {

        final RequestManager volleyManager = RequestManager.getInstance();
        final RequestQueue requestQueue = volleyManager.getRequestQueue();
        final String postLoginUrl = ApiUrls.getLoginUrl();

        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.logDebug("SplashScreenActivity", "doLogin onResponse");
                Logger.logDebug("SplashScreenActivity", " " + response);

                try {
                    final ProfileParser profileParser = new ProfileParser();
                    final Profile profile = profileParser.parseProfile(response);
                    // A null profile or empty uid means the login was rejected, so nothing is
                    // saved.
                    if (profile != null && !TextUtils.isEmpty(profile.getUid())) {
                        // The user has logged in
                        getUserPrefs().saveUser(profile.getName(), email, password, profile.getToken(),
                                profile.getUid(), profile.getPhone(), profile.getPaypalEmail(),
                                appLogin
                        );
                        userLoggedIn = true;
                    } else {
                        userLoggedIn = false;
                    }
                } catch (JSONException e) {
                    userLoggedIn = false;
                }

                // Step 2 completes for accepted, rejected and unparsable responses alike, so a
                // failed login still lets the splash move on.
                completedSteps.put(2, true);
                openNextScreenWhenReady();
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logDebug("SplashScreenActivity", "doLogin onErrorResponse");
                Logger.logDebug("SplashScreenActivity", "VolleyError " + error.getMessage());

                // Errors also complete step 2, so the splash leaves for AuthenticateActivity
                // instead of waiting.
                userLoggedIn = false;
                completedSteps.put(2, true);
                openNextScreenWhenReady();
            }
        };

        final NoCacheStringRequest request = new NoCacheStringRequest(Request.Method.POST, postLoginUrl,
                listener, errorListener) {
            @Override
            public byte[] getBody() {
                final QueryParams qp = new QueryParams();
                qp.add("txt-email", email);
                // The password is sent unchanged for appLogin and through
                // DeviceIdUtil.encryptString otherwise, the same body AuthenticateActivity builds.
                qp.add("txt-password", appLogin ? password : DeviceIdUtil.encryptString(password));
                return qp.encodeToBytes(getParamsEncoding());
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };

        requestQueue.add(request);
    }

    private void markContentReady() {
        // Completes step 4 unconditionally on every resume.
        completedSteps.put(4, true);
        openNextScreenWhenReady();
    }

    private boolean checkPlayServices() {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false below, whether a dialog is shown or the
        // activity finishes.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Kept in gcmDialog so onResume can tell the user left for the market and retry
                // registration.
                gcmDialog = new GcmDialog(this);
                gcmDialog.setListener(new GcmDialogListener() {
                    @Override
                    public void onOpenMarket(final Dialog dialog) {
                        Uri uri = Uri.parse("market://details?id=com.google.android.gms");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                            // Dismissed only when the market opened; if no app handles the link,
                            // the dialog stays up after the toast.
                            dialog.dismiss();
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(SplashScreenActivity.this,
                                    "Unable to open market app!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSkip(final Dialog dialog) {
                        dialog.dismiss();

                        final String uuid = DeviceIdUtil.getDeviceUuid(SplashScreenActivity.this);
                        final UserPreferences prefs = JustRewardApplication.getInstance().getUserPrefs();
                        // Skipping uses the device uuid as the registration id, flagged as not
                        // set, and completes step 1 without the service.
                        prefs.setRegistrationId(uuid);
                        prefs.setRegistrationIdSet(false);

                        completedSteps.put(1, true);
                        openNextScreenWhenReady();

                        Logger.logDebug(TAG, "RegId - default - " + uuid);
                    }
                });
                gcmDialog.show();
            } else {
                Logger.logError(TAG, "This device is not supported.");
                // Unrecoverable result: the splash closes without opening another screen.
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
