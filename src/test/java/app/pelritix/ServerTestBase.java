package app.pelritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.pelritix.ui.AuthenticateActivity;
import app.pelritix.util.NetworkStateMonitor;
import app.pelritix.util.RequestManager;
import app.pelritix.util.UserPreferences;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import surveyserver.SurveyServer;

/**
 * Runs each test against a fresh survey server stand-in on loopback, with survey.host pointing at
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    public static final String EMAIL = "tester@example.com";
    public static final String PASSWORD = "secret123";
    /** The seed user's token on the server (uid "1"). */
    public static final String TOKEN = "5f2b0c6e9a7d4c31b8e2a1f0c9d8e7b6";

    protected SurveyServer server;
    private HttpServer failingServer;

    @Before
    public void startServer() throws Exception {
        server = SurveyServer.start(0);
        System.setProperty("survey.host", server.getBaseUrl());
        // A device always has an Android id; Robolectric's starts empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f6c1a2b4d5e6f70");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        if (failingServer != null) {
            failingServer.stop(0);
        }
        // The app's singletons outlive a test's application: each test starts with new ones.
        RequestManager.getInstance().getRequestQueue().stop();
        for (Class<?> type : new Class<?>[] {RequestManager.class, NetworkStateMonitor.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Idles the main looper until the condition holds; replies arrive from Volley's threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idleMainLooper();
    }

    public static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock on by this many milliseconds. */
    public static void idleMainLooperFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static UserPreferences userPreferences() {
        return JustRewardApplication.getInstance().getUserPrefs();
    }

    /** Calls a survey server endpoint directly (a form post when form is not null) and returns its JSON. */
    public JSONObject callServer(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                server.getBaseUrl() + "/app/api/survey/" + endpoint + "/format/json").openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Points survey.host at a server on loopback that answers every request with HTTP 200 and this
     * body, as a server does that words a refusal as {"success":false,...}.
     */
    public void answerEveryRequestWith(String body) throws IOException {
        failingServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failingServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        failingServer.start();
        System.setProperty("survey.host", "http://127.0.0.1:" + failingServer.getAddress().getPort());
    }

    /** The seed user's profile as the server answers it: its points and finished surveys. */
    public JSONObject seedUserOnServer() throws Exception {
        return callServer("user/id/1/token/" + TOKEN, null);
    }

    public int serverPoints() throws Exception {
        return seedUserOnServer().getInt("point");
    }

    /**
     * Logs the seed user in on the server and saves the reply as LoginFragment does; emailLogin
     * false saves it as a Facebook login.
     */
    public void logInSeedUser(boolean emailLogin) throws Exception {
        JSONObject profile = callServer("login", "txt-email=" + EMAIL + "&txt-password=" + PASSWORD);
        userPreferences().saveUser(profile.getString("name"), EMAIL, PASSWORD, profile.getString("token"),
                profile.getString("uid"), profile.getString("phone"), profile.getString("paypal_email"),
                emailLogin);
    }

    /**
     * Saves the seed user as LoginFragment does after a login, without asking the server: with
     * TOKEN, its token there; with another, a session the server refuses.
     */
    public static void saveSeedUserLogin(String token) {
        userPreferences().saveUser("Test User", EMAIL, PASSWORD, token, "1", "+15550100", EMAIL, true);
    }

    public static MainActivity startMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        return activity;
    }

    /** Builds MainActivity and opens this tab from its tab bar. */
    public static MainActivity openMainActivityTab(int tabId) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tabId).performClick();
        idleMainLooper();
        return activity;
    }

    /** Opens the auth screens on this menu: 1 the auth screen, 2 login, 3 register. */
    public static AuthenticateActivity openAuthenticateActivity(int currentMenu) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticateActivity.class)
                .putExtra("current_menu", currentMenu);
        return Robolectric.buildActivity(AuthenticateActivity.class, intent).setup().get();
    }

    /** Checks that the activity started this one next, and returns its intent. */
    public static Intent assertNextStarted(Activity activity, Class<? extends Activity> type) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Hands a finished screen's result to the activity that started it, as the system does, with
     * the request code the start recorded (receiveResult would look it up by an intent filter that
     * the screen's own relaunch has overwritten).
     */
    public static void deliverResult(Activity starter, int requestCode, Activity finished) {
        ReflectionHelpers.callInstanceMethod(starter, "onActivityResult",
                ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
    }

    /** Back twice: the first press asks for a second one, which quits. */
    public static void assertSecondBackQuits(Activity activity) {
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.click_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The message of the latest AlertDialog while it shows, else null. */
    public static String shownDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    public static boolean dialogShowing() {
        return shownDialogMessage() != null;
    }

    /** The activity's one dialog showing this message (an earlier message may have shown first). */
    public static AlertDialog waitForDialog(String message) {
        waitFor(() -> message.equals(shownDialogMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the showing dialog, which is then closed with its button. */
    public static String takeDialogMessage() {
        String message = shownDialogMessage();
        assertNotNull("no dialog shown", message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        return message;
    }
}
