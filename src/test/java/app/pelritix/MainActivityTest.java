package app.pelritix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import app.pelritix.fragment.HomeFragment;
import app.pelritix.fragment.RewardPlaylistFragment;
import app.pelritix.fragment.RewardSurveyFragment;
import app.pelritix.fragment.RewardTvFragment;
import app.pelritix.fragment.UserInfoFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTestBase {

    /** Calls a survey server endpoint (a form post when form is not null) and returns its JSON. */
    public static JSONObject call(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("survey.host")
                + "/app/api/survey/" + path + "/format/json").openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Logs the seed user in on the server and saves it as the login screens do; returns the profile. */
    public static JSONObject logIn(boolean emailLogin) throws Exception {
        JSONObject p = call("login", "txt-email=" + EMAIL + "&txt-password=" + PASSWORD);
        JustRewardApplication.getInstance().getUserPrefs().saveUser(p.getString("name"), EMAIL, PASSWORD,
                p.getString("token"), p.getString("uid"), p.getString("phone"), p.getString("paypal_email"),
                emailLogin);
        return p;
    }

    public static MainActivity startMain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsShowTheirScreensAndBackStepsDownToExit() throws Exception {
        logIn(true);
        JustRewardApplication.getInstance().getUserPrefs().setNotificationCount(4);
        MainActivity activity = startMain();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(R.drawable.rj_ic_home_active, icon(activity, R.id.i_home));
        assertEquals(0, JustRewardApplication.getInstance().getUserPrefs().getNotificationCount());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        click(activity, R.id.tab_survey);
        assertTrue(shown(activity) instanceof RewardSurveyFragment);
        assertEquals(R.drawable.rj_ic_iq_active, icon(activity, R.id.i_survey));
        assertEquals(R.drawable.rj_ic_home_inactive, icon(activity, R.id.i_home));
        click(activity, R.id.tab_rewardtv);
        assertTrue(shown(activity) instanceof RewardTvFragment);
        assertEquals(R.drawable.rj_ic_rewardtv_active, icon(activity, R.id.i_rewardtv));
        click(activity, R.id.tab_playlist);
        assertTrue(shown(activity) instanceof RewardPlaylistFragment);
        assertEquals(R.drawable.rj_ic_rewardtv_active, icon(activity, R.id.i_playlist));
        assertEquals(R.drawable.rj_ic_rewardtv_inactive, icon(activity, R.id.i_rewardtv));
        click(activity, R.id.tab_user);
        assertTrue(shown(activity) instanceof UserInfoFragment);
        assertEquals(R.drawable.rj_ic_user_active, icon(activity, R.id.i_user));

        Class<?>[] down = {RewardPlaylistFragment.class, RewardTvFragment.class,
                RewardSurveyFragment.class, HomeFragment.class};
        for (Class<?> expected : down) {
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected, shown(activity).getClass());
        }
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.click_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondBackExitsOnlyWithinFiveSeconds() throws Exception {
        logIn(true);
        MainActivity activity = startMain();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Opens a tab; returns how its screen comes in, from where its start offset lies. */
    private static String transitionTo(MainActivity activity, int tab) {
        activity.findViewById(tab).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Animation animation = shown(activity).getView().getAnimation();
        if (animation instanceof AlphaAnimation) {
            return "fade";
        }
        animation.initialize(100, 100, 100, 100);
        Transformation transformation = new Transformation();
        animation.getTransformation(0, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[2] > 0 ? "from right" : "from left";
    }

    @Test
    public void higherTabsSlideInFromTheRightLowerFromTheLeftSameTabFades() throws Exception {
        logIn(true);
        MainActivity activity = startMain();
        assertEquals("from right", transitionTo(activity, R.id.tab_playlist));
        assertEquals("from left", transitionTo(activity, R.id.tab_survey));
        assertEquals("fade", transitionTo(activity, R.id.tab_survey));
    }

    @Test
    public void permissionsAreAskedTogetherWhenAnyIsMissing() throws Exception {
        logIn(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionsRequest request = shadowOf(startMain()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(startMain()).getLastRequestedPermission());
    }
}
