/*
 * Base for activities that host fragments: it inflates the layout named by the subclass's Screen,
 * watches connectivity through NetworkStateMonitor and runs the GCM registration flow. While
 * resumed, the activity is a network listener, and its registration receiver, if one exists,
 * listens for the "registrationComplete" local broadcast; onPause undoes both. Connectivity
 * changes show or dismiss the shared error dialog and, once back online, retry registration.
 * Registration starts RegistrationIntentService only when Play Services is available; otherwise it
 * offers a dialog to open the market or fall back to a device UUID. All dialog helpers reuse one
 * AlertDialog field.
 */
package app.pelritix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import app.pelritix.fragment.BaseFragment;
import app.pelritix.fragment.BaseFragment.FragmentType;
import app.pelritix.util.DeviceIdUtil;
import app.pelritix.util.Logger;
import app.pelritix.util.NetworkStateMonitor;
import app.pelritix.util.UserPreferences;
import app.pelritix.util.gcm.GcmDialog;
import app.pelritix.util.gcm.GcmDialogListener;
import app.pelritix.util.gcm.RegistrationIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public abstract class BaseActivity extends FragmentActivity implements NetworkStateMonitor.NetworkStateListener {

    /**
     * The one message dialog shared by showDialog, showErrorDialog and dismissDialog. It is
     * created on the first showDialog call and dismissed in onDestroy.
     */
    protected AlertDialog dialog;
    protected GcmDialog gcmDialog;
    /**
     * Created by registerForGcm only when a registration is pending. It stays null otherwise, and
     * onResume and onPause skip it while it is null.
     */
    protected BroadcastReceiver registrationReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getScreen is called here, before the subclass's own onCreate body runs, so it must not
        // depend on fields that body sets.
        setContentView(getScreen().getLayoutRes());

        // Show or dismiss the error dialog for the current network state
        refreshNetworkState();

        registerForGcm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens while resumed: onPause removes the listener again.
        NetworkStateMonitor.getInstance(this).addListener(this);

        if (registrationReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                    new IntentFilter("registrationComplete"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkStateMonitor.getInstance(this).removeListener(this);

        if (registrationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }

        if (gcmDialog != null) {
            gcmDialog.dismiss();
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkStateMonitor monitor) {
        // Coming back online dismisses the dialog and retries registration, which does work only
        // if no registration id is stored or the id is not marked set. Losing the connection shows
        // the error dialog unless a subclass returns false from canShowErrorDialog.
        if (monitor.isConnected()) {
            dismissDialog();
            registerForGcm();
        } else {
            showPlayServicesError();
        }
    }

    public void refreshNetworkState() {
        NetworkStateMonitor monitor = NetworkStateMonitor.getInstance(this);
        if (monitor.isConnected()) {
            dismissDialog();
        } else {
            showPlayServicesError();
        }
    }

    public void showPlayServicesError() {
        if (canShowErrorDialog()) {
            showErrorDialog(R.string.google_play_services_error);
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setFragmentTransition(FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.pop_enter, R.anim.pop_exit);
    }

    /**
     * Hook for subclasses; the base version always allows the error dialog.
     */
    protected boolean canShowErrorDialog() {
        return true;
    }

    /**
     * Hides the progress indicator, then replaces whatever is in containerId with the fragment
     * under the type's tag, so findFragmentByTag can find it later. setFragmentTransition runs
     * before commit, which lets a subclass pick animations for each navigation, and the
     * transaction goes on the back stack.
     */
    public void showFragment(BaseFragment fragment, int containerId, FragmentType type) {
        setProgressVisible(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        setFragmentTransition(transaction);
        transaction.replace(containerId, fragment, type.getTag())
                .addToBackStack(null)
                .commit();
    }

    public void showToast(String message) {
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(this, message, duration);
        toast.show();
    }

    public void showToast(int messageResId) {
        showToast(getString(messageResId));
    }

    /**
     * Once built, the dialog is reused: later calls only replace the message and show it again, so
     * the button text and listener from the first call stay in effect. The button dismisses the
     * dialog before forwarding the click, and the dialog cannot be cancelled by the back key or an
     * outside touch, so the button is the only way to close it.
     */
    public void showDialog(String message, final int buttonText, final DialogInterface.OnClickListener listener) {
        if (dialog != null) {
            dialog.setMessage(message);
            dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (listener != null) {
                        listener.onClick(dialogInterface, i);
                    }
                }
            });
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setMessage(message);
            dialog.show();
        }
    }

    public void showDialog(String message, DialogInterface.OnClickListener listener) {
        showDialog(message, R.string.ok, listener);
    }

    /**
     * An error dialog is a showDialog with the OK button and a null listener, so the button only
     * dismisses it.
     */
    public void showErrorDialog(String message) {
        showDialog(message, null);
    }

    public void showErrorDialog(int messageResId) {
        showErrorDialog(getString(messageResId));
    }

    public void showDialog(int messageId, DialogInterface.OnClickListener listener) {
        showDialog(getString(messageId), listener);
    }

    /**
     * showFragment calls this with false before every fragment change.
     */
    public abstract void setProgressVisible(boolean visible);

    public abstract Screen getScreen();

    /**
     * Each screen ties together an id, a layout resource and a tag; BaseActivity.onCreate inflates
     * getLayoutRes of the value the subclass returns.
     */
    public enum Screen {
        SplashActivity(1, R.layout.activity_splash, "SPLASH_ACTIVITY"),
        AuthenticationActivity(2, R.layout.activity_authentication, "AUTH_ACTIVITY"),
        HomeActivity(3, R.layout.activity_main, "HOME_ACTIVITY"),
        VideoActivity(4, R.layout.activity_video, "VIDEO_ACTIVITY");

        private int layoutRes;

        private int id;
        private String tag;

        Screen(int id, int layoutRes, String tag) {
            this.id = id;
            this.layoutRes = layoutRes;
            this.tag = tag;
        }

        public int getLayoutRes() {
            return layoutRes;
        }
    }

    public UserPreferences getUserPrefs() {
        return JustRewardApplication.getInstance().getUserPrefs();
    }

    /**
     * Hook for subclasses; when it returns false, registerForGcm only logs.
     */
    public boolean isRegistrationRequired() {
        return true;
    }

    /**
     * Registration is pending when the stored id is empty or not marked set. A UUID stored by
     * onSkip keeps the flag false, so the next call tries again. The receiver marks the id set
     * only if the broadcast arrives while the activity is resumed and the receiver is registered.
     */
    private void registerForGcm() {
        if (!isRegistrationRequired()) {
            Logger.logDebug("JustReward", "Try to get Registration Id FALSE");
        } else {
            Logger.logDebug("JustReward", "Try to get Registration Id TRUE");

            UserPreferences prefs = JustRewardApplication.getInstance().getUserPrefs();
            String token = prefs.getRegistrationId();

            if (TextUtils.isEmpty(token) || !prefs.isRegistrationIdSet()) {
                // We need to register

                // Register callback for GCM Registration
                // One receiver is kept: a new one would leave the registered one behind
                if (registrationReceiver == null) registrationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        UserPreferences prefs = JustRewardApplication.getInstance().getUserPrefs();
                        prefs.setRegistrationIdSet(true);
                        Logger.logDebug("JustReward", "RegId " + prefs.getRegistrationId());
                    }
                };

                // The service starts only when Play Services is available; otherwise
                // checkGooglePlayServices has already shown the recovery dialog or logged the
                // failure.
                if (checkGooglePlayServices()) {
                    // Start IntentService to register this application with GCM.
                    Intent intent = new Intent(this, RegistrationIntentService.class);
                    startService(intent);
                }
            } else {
                Logger.logDebug("JustReward", "RegId " + token);
            }
        }

    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't and the error is recoverable, display a dialog that lets the
     * user open the Play Store or skip and use a default ID.
     */
    private boolean checkGooglePlayServices() {
        // Returns true only for ConnectionResult.SUCCESS; any other code returns false, whether or
        // not a dialog was shown. Each failing call builds a new GcmDialog and keeps it in
        // gcmDialog so that onDestroy can dismiss it.
        boolean result = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                gcmDialog = new GcmDialog(this);
                gcmDialog.setListener(new GcmDialogListener() {
                    @Override
                    public void onOpenMarket(Dialog dialog) {
                        Uri uri = Uri.parse("market://details?id=com.google.android.gms");
                        Intent marketIntent = new Intent("android.intent.action.VIEW", uri);
                        try {
                            startActivity(marketIntent);
                            // The dialog is dismissed only if the market activity launched. If no
                            // activity handles the intent, a toast appears and the dialog stays
                            // open.
                            dialog.dismiss();
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(BaseActivity.this,
                                    "Unable to open market app!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSkip(Dialog dialog) {
                        dialog.dismiss();

                        // Set the default ID
                        String defaultId = DeviceIdUtil.getDeviceUuid(BaseActivity.this);
                        UserPreferences prefs = JustRewardApplication.getInstance().getUserPrefs();
                        prefs.setRegistrationId(defaultId);
                        // Leaving the flag false makes registerForGcm treat registration as still
                        // pending the next time it runs.
                        prefs.setRegistrationIdSet(false);

                        Logger.logDebug("JustReward", "RegId - default - " + defaultId);
                    }
                });
                gcmDialog.show();
            } else {
                Logger.logError("JustReward", "This device is not supported.");
            }
            result = false;
        }
        return result;
    }
}
