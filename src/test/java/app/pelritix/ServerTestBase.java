package app.pelritix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import app.pelritix.util.NetworkStateMonitor;
import app.pelritix.util.RequestManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import surveyserver.SurveyServer;

/**
 * Runs each test against a fresh survey server stand-in on loopback, with survey.host pointing at
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    public static final String EMAIL = "tester@example.com";
    public static final String PASSWORD = "secret123";

    protected SurveyServer server;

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
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
