/*
 * Tests SplashScreenActivity: what it stores at start, the Play Services dialog it shows, its
 * retry of a saved login and the screen it opens after two seconds. idleMainLooperFor moves the
 * looper clock so the two-second delay can be checked on both sides. click presses a button of the
 * latest dialog by its text. RegistrationIntentService is started directly to run the push
 * registration.
 */
package app.pelritix.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.util.UserPreferences;
import app.pelritix.util.gcm.GcmDialog;
import app.pelritix.util.gcm.RegistrationIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The splash measures its 2 s with System.currentTimeMillis: instrumented, that reads the looper's
// clock, as on a device, instead of the test machine's.
@Config(instrumentedPackages = "app.pelritix.ui")
public class SplashScreenActivityTest extends ServerTestBase {

    private final UserPreferences prefs = userPreferences();

    /** Device id stored, Play Services skipped, saved login retried, home after 2 s. */
    @Test
    public void startLogsInWithSavedAccountAndOpensHomeAfterTwoSeconds() {
        prefs.saveUser("", EMAIL, PASSWORD, "", "", "", "", true);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The stored device id is the name-based UUID of ANDROID_ID, which deviceUuid computes
        // again.
        assertEquals(deviceUuid(), prefs.getDeviceId());

        // The saved login runs asynchronously, and a non-empty token means it succeeded.
        waitFor(() -> !prefs.getToken().isEmpty());
        assertEquals("1", prefs.getUid());
        click(R.string.gcm_skip);
        // Skipping Play Services stores the device UUID as the registration id but leaves it
        // unflagged.
        assertEquals(deviceUuid(), prefs.getRegistrationId());
        assertFalse(prefs.isRegistrationIdSet());

        // 1900 ms is just under the splash's two seconds, so nothing has started; 200 ms more
        // passes the limit.
        idleMainLooperFor(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleMainLooperFor(200);
        assertNextStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    /** Offline no login is tried and the dialog is awaited; a refused login -> auth. */
    @Test
    public void withoutWorkingLoginStartOpensAuthScreenOnceDialogIsAnswered() {
        prefs.saveUser("", EMAIL, PASSWORD, "", "", "", "", true);
        ConnectivityManager connectivity =
                RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The original network info is kept so the second half can restore it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Even after 5000 ms offline nothing opens while the dialog is unanswered; answering it
        // opens the auth screen with no login attempted.
        idleMainLooperFor(5000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        click(R.string.gcm_skip);
        assertNextStarted(splash, AuthenticateActivity.class);
        assertEquals("", prefs.getToken());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online with a wrong password, the server refuses the login and the splash again
        // opens the auth screen with no token.
        prefs.saveUser("", EMAIL, "wrong", "", "", "", "", true);
        Activity retry = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        click(R.string.gcm_skip);
        idleMainLooperFor(2000);
        // The refusal can arrive after the timer, so the test waits for a started activity instead
        // of expecting one right after 2000 ms.
        waitFor(() -> shadowOf(retry).peekNextStartedActivity() != null);
        assertNextStarted(retry, AuthenticateActivity.class);
        assertEquals("", prefs.getToken());
    }

    /** The dialog's market button opens the Play Store, or says there is none. */
    @Test
    public void marketButtonOpensPlayServicesPageOrToastsWithoutMarket() {
        ActivityController<SplashScreenActivity> controller =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Activity splash = controller.get();
        // With checking on, starting an activity no app resolves fails, so the splash shows its
        // toast and keeps the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.string.gcm_open_market);
        assertEquals("Unable to open market app!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With checking off the market intent starts and the dialog is dismissed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        click(R.string.gcm_open_market);
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.google.android.gms"), market.getData());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Back from the market still without Play Services: the dialog asks again.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.string.gcm_skip);
        idleMainLooperFor(2000);
        assertNextStarted(splash, AuthenticateActivity.class);
    }

    /** A registration that finishes while the splash is paused lets it leave on resume. */
    @Test
    public void registrationFinishedWhilePausedLeavesSplashOnResume() {
        ActivityController<SplashScreenActivity> controller =
                Robolectric.buildActivity(SplashScreenActivity.class).setup().pause();
        // The service runs with no flags and start id 1 while the splash is paused, and the test
        // waits until the registration is flagged.
        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);
        waitFor(prefs::isRegistrationIdSet);

        controller.resume();
        idleMainLooperFor(2000);
        assertNextStarted(controller.get(), AuthenticateActivity.class);
    }

    /** The push token is stored and flagged, the splash moves on, home posts it. */
    @Test
    public void registrationTokenIsStoredAndPostedToServerOnceLoggedIn() {
        prefs.saveUser("", EMAIL, PASSWORD, "", "", "", "", true);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> !prefs.getToken().isEmpty());

        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);
        waitFor(prefs::isRegistrationIdSet);
        String token = prefs.getRegistrationId();
        // The token the service stored must be neither empty nor the device UUID.
        assertFalse(token.isEmpty() || token.equals(deviceUuid()));

        idleMainLooperFor(2000);
        Intent home = assertNextStarted(splash, MainActivity.class);
        // Building MainActivity from the splash's intent makes it post the token, and the server
        // must hold exactly that one id for user 1.
        Robolectric.buildActivity(MainActivity.class, home).setup();
        waitFor(() -> !server.getRegistrationIds("1").isEmpty());
        assertEquals(List.of(token), server.getRegistrationIds("1"));
    }

    /** A screen that found no registration id registers its own receiver. */
    @Test
    public void authScreenReceiverFlagsRegistrationAfterSkippedPlayServices() {
        // A registration id equal to the device UUID makes the auth screen show GcmDialog and
        // register its own receiver.
        prefs.setRegistrationId(deviceUuid());
        Robolectric.buildActivity(AuthenticateActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GcmDialog);
        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);
        waitFor(prefs::isRegistrationIdSet);
        // The receiver flags the registration, and the service's token replaces the device UUID.
        assertNotEquals(deviceUuid(), prefs.getRegistrationId());
    }

    private static String deviceUuid() {
        String androidId = Settings.Secure.getString(
                RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes gives the type 3 UUID of the UTF-8 bytes, the value the splash is
        // checked to store.
        return UUID.nameUUIDFromBytes(androidId.getBytes(UTF_8)).toString();
    }

    /** Clicks the button of the Play Services dialog with this text. */
    private static void click(int textId) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText searches the dialog's whole view tree and the first match is clicked;
        // an empty result throws IndexOutOfBoundsException.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found,
                RuntimeEnvironment.getApplication().getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
