package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.ui.video.AerServVideoActivity;
import app.pelritix.ui.video.MopubVideoActivity;
import app.pelritix.ui.video.SuperSonicVideoActivity;
import app.pelritix.ui.video.VungleVideoActivity;
import app.pelritix.util.UserPreferences;

import com.mopub.mobileads.MoPubInterstitial;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** J12: the Reward TV tab opens each offer's ad screen and pays a point for every 3 ads watched. */
public class RewardTvFragmentTest extends ServerTestBase {

    private MainActivity main;
    private String token;

    @After
    public void resetAds() {
        MoPubInterstitial.noFill = false;
    }

    @Test
    public void offersOpenTheirAdScreensAndTheThirdAdWatchedEarnsAPoint() throws Exception {
        logIn(true);
        openRewardTv();
        ListView offers = offers();
        // The paused offer (a negative type) is not listed.
        assertEquals(4, offers.getAdapter().getCount());
        String[] labels = {"MoPub videos", "AerServ videos", "Vungle videos", "Supersonic videos"};
        Class<?>[] screens = {MopubVideoActivity.class, AerServVideoActivity.class,
                VungleVideoActivity.class, SuperSonicVideoActivity.class};
        for (int i = 0; i < 4; i++) {
            TextView label = offers.getAdapter().getView(i, null, offers).findViewById(R.id.textview_icon);
            assertEquals(labels[i], label.getText().toString());
            assertEquals(screens[i], watch(i));
            if (i == 2) {
                awaitDialog(main.getString(R.string.status_unverified));
                assertEquals(151, serverPoints());
                assertEquals(0, prefs().getWatchedVideos());
            }
        }
        assertEquals(151, serverPoints());
        assertEquals(1, prefs().getWatchedVideos());
    }

    @Test
    public void failedAdsDoNotCountAndTheCountOutlivesTheTab() throws Exception {
        logIn(true);
        openRewardTv();
        watch(0);
        MoPubInterstitial.noFill = true;
        watch(0);
        MoPubInterstitial.noFill = false;
        watch(1);
        assertEquals(2, prefs().getWatchedVideos());
        assertEquals(150, serverPoints());

        main.findViewById(R.id.tab_home).performClick();
        openRewardTv();
        watch(2);
        awaitDialog(main.getString(R.string.status_unverified));
        assertEquals(151, serverPoints());
        assertEquals(0, prefs().getWatchedVideos());
    }

    @Test
    public void aRefusedRewardKeepsTheCountAndSixAdsPayTwoPoints() throws Exception {
        logIn(false);
        prefs().setWatchedVideos(5);
        openRewardTv();
        watch(0);
        awaitDialog(main.getString(R.string.error_universal));
        assertEquals(6, prefs().getWatchedVideos());

        logIn(true);
        watch(1);
        awaitDialog(main.getString(R.string.status_redeem, 2));
        assertEquals(152, serverPoints());
        assertEquals(1, prefs().getWatchedVideos());
    }

    /** Saves the seed user as LoginFragment does after a login (with a stale token if not valid). */
    private void logIn(boolean validToken) throws Exception {
        JSONObject profile = call("login", "txt-email=" + URLEncoder.encode(EMAIL, "UTF-8") + "&txt-password=" + PASSWORD);
        token = profile.getString("token");
        prefs().saveUser(profile.getString("name"), EMAIL, PASSWORD, validToken ? token : "expired",
                profile.getString("uid"), profile.getString("phone"), profile.getString("paypal_email"), true);
    }

    private void openRewardTv() {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        main.findViewById(R.id.tab_rewardtv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> offers().getAdapter() != null);
    }

    private ListView offers() {
        return main.getSupportFragmentManager().findFragmentByTag(BaseFragment.FragmentType.FRAGMENT_REWARD_TV.getTag())
                .getView().findViewById(R.id.tv_list);
    }

    /**
     * Taps an offer, builds the ad screen it starts, lets it close (the user presses OK on its
     * error), delivers its relaunch of itself as the system does, and hands its result to
     * MainActivity. Returns the screen's class.
     */
    private Class<?> watch(int position) throws Exception {
        ListView offers = offers();
        shadowOf(main).clearNextStartedActivities();
        offers.performItemClick(offers.getAdapter().getView(position, null, offers), position, position);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();
        Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> video = Robolectric.buildActivity(screen, started.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (MoPubInterstitial.noFill) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        video.newIntent(shadowOf(video.get()).getNextStartedActivity());
        ShadowActivity closed = shadowOf(video.get());
        assertEquals(MoPubInterstitial.noFill ? 101 : 100, closed.getResultCode());
        video.pause().stop().destroy();
        // As the system does; receiveResult would look the request code up by an intent equal to the
        // screen's relaunch of itself, which has replaced it.
        ReflectionHelpers.callInstanceMethod(main, "onActivityResult", from(int.class, started.requestCode),
                from(int.class, closed.getResultCode()), from(Intent.class, closed.getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void awaitDialog(String message) {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
        });
    }

    private static UserPreferences prefs() {
        return JustRewardApplication.getInstance().getUserPrefs();
    }

    private int serverPoints() throws Exception {
        return call("user/id/1/token/" + token, null).getInt("point");
    }

    /** Asks the survey server stand-in directly: GET, or POST when a form is given. */
    private JSONObject call(String name, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                server.getBaseUrl() + "/app/api/survey/" + name + "/format/json").openConnection();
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
}
