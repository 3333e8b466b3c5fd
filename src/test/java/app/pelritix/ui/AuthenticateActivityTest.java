/*
 * Tests AuthenticateActivity's fragment navigation, its back handling and its response to
 * connectivity changes. setConnected sets the active network on the shadow ConnectivityManager and
 * then broadcasts CONNECTIVITY_ACTION through send. send idles the main looper, so the activity's
 * receiver has run before the next assertion. assertShows reads the fragment in fragmentContainer
 * once pending work has run.
 */
package app.pelritix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.fragment.AuthFragment;
import app.pelritix.fragment.LoginFragment;
import app.pelritix.fragment.RegisterFragment;
import app.pelritix.util.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class AuthenticateActivityTest extends ServerTestBase {

    /**
     * Shared with the activity; used to seed a saved login and to read the outcome.
     */
    private final UserPreferences prefs = userPreferences();

    /** Email login and back to the auth screen, then back twice quits with a toast between. */
    @Test
    public void backLeavesLoginThenQuitsOnSecondPress() {
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
        assertShows(activity, AuthFragment.class);
        // The gmail button opens the email login screen.
        activity.findViewById(R.id.button_login_gmail).performClick();
        assertShows(activity, LoginFragment.class);

        activity.onBackPressed();
        assertShows(activity, AuthFragment.class);
        assertSecondBackQuits(activity);
    }

    /** Back from the register screen; the quit press expires after 5 s. */
    @Test
    public void backFromRegisterShowsAuthScreenAndQuitPressExpires() {
        // openAuthenticateActivity(3) starts the activity on its register screen.
        AuthenticateActivity activity = openAuthenticateActivity(3);
        assertShows(activity, RegisterFragment.class);
        activity.onBackPressed();
        assertShows(activity, AuthFragment.class);

        // The first press arms quitting. After 5000 ms the next press finds it expired and only
        // arms it again, so the activity stays open.
        activity.onBackPressed();
        idleMainLooperFor(5000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    /** A saved login is retried when the network returns and opens home. */
    @Test
    public void savedLoginIsRetriedWhenNetworkReturns() {
        // Saves the seed user's email and password as a remembered login without a token.
        prefs.saveUser("", EMAIL, PASSWORD, "", "", "", "", true);
        setConnected(false);
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
        // While offline no login is made, so the token stays empty.
        assertEquals("", prefs.getToken());

        setConnected(true);
        // Reconnecting retries the saved login. The activity toasts success, starts MainActivity,
        // stores the uid 1 from the server and finishes.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertNextStarted(activity, MainActivity.class);
        assertEquals("1", prefs.getUid());
    }

    /** A saved login that the server refuses in a reply body is not taken as a login. */
    @Test
    public void savedLoginRefusedInReplyBodyStaysOnAuthScreen() throws Exception {
        prefs.saveUser("", EMAIL, PASSWORD, "", "", "", "", true);
        // Every request gets a reply whose body reports failure.
        answerEveryRequestWith("{\"success\":false,\"message\":\"Wrong email or password!\"}");
        setConnected(false);
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
        setConnected(true);
        // The retry shows the progress bar until the reply has come.
        waitFor(() -> !activity.findViewById(R.id.progressBar).isShown());

        // A refusal in the body must not count as a login: nothing starts and no uid is stored.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", prefs.getUid());
    }

    /** Losing the network shows the error dialog, its return dismisses it. */
    @Test
    public void connectivityBroadcastShowsAndDismissesErrorDialog() {
        Robolectric.buildActivity(AuthenticateActivity.class).setup();
        setConnected(false);
        // With no active network, the receiver shows an alert with the Play Services error string.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.google_play_services_error),
                shadowOf(dialog).getMessage());
        setConnected(true);
        assertFalse(dialog.isShowing());
    }

    /** Failover broadcasts are ignored; a screen left and resumed still listens. */
    @Test
    public void failoverIgnoredAndResumedScreenStillListens() {
        ActivityController<AuthenticateActivity> controller =
                Robolectric.buildActivity(AuthenticateActivity.class).setup();
        // The network is gone, but the broadcast is marked as failover, so no dialog may appear.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_IS_FAILOVER, true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        setConnected(true);
        // Runs the activity through pause, stop, restart and resume. The dialog shown on losing
        // the network afterwards proves the receiver listens again.
        controller.pause().stop().restart().start().resume();
        setConnected(false);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static void assertShows(AuthenticateActivity activity, Class<? extends Fragment> type) {
        // Idles first so pending fragment transactions are applied before the container is read.
        idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals(type, shown.getClass());
    }

    private static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    /** Switches the network and tells the app as the system does. */
    private static void setConnected(boolean connected) {
        // Connected means a connected Wi-Fi NetworkInfo, and disconnected leaves no active
        // network.
        shadowOf(connectivity()).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void send(Intent broadcast) {
        // Broadcasts are delivered through the main looper, so it is idled for the receivers to
        // run.
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        idleMainLooper();
    }
}
