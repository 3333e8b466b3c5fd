package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.ui.video.SuperSonicVideoActivity;

import com.supersonic.mediationsdk.sdk.Supersonic;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class RewardSurveyFragmentTest extends ServerTestBase {

    private static final String TOKEN = "5f2b0c6e9a7d4c31b8e2a1f0c9d8e7b6";

    private MainActivity main;

    @After
    public void resetOfferwall() {
        Supersonic.pendingOfferwallCredits = 0;
    }

    @Test
    public void browsesCategoriesAndClaimsOfferWallCredits() throws Exception {
        ListView list = openSurveyTab(TOKEN);
        assertEquals(Arrays.asList("Everyday life", "Technology", "Offer wall"), names(list));

        shadowOf(list).performItemClick(0);
        idle();
        assertEquals(Arrays.asList("Shopping", "Food"), names(list));
        assertEquals("Everyday life", title());
        View back = main.findViewById(R.id.back_button);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        idle();
        assertEquals(Arrays.asList("Everyday life", "Technology", "Offer wall"), names(list));
        assertEquals("REWARD SURVEYS", title());
        assertEquals(View.INVISIBLE, back.getVisibility());

        shadowOf(list).performItemClick(1);
        idle();
        assertEquals(Arrays.asList("Phones"), names(list));
        main.findViewById(R.id.refresh_button).performClick();
        waitFor(() -> names(list).size() == 3);

        Supersonic.pendingOfferwallCredits = 7;
        shadowOf(list).performItemClick(2);
        watchStartedOfferWall();
        AlertDialog dialog = waitForDialog("Well done! You earned 7 points.");
        assertEquals(157, serverPoints());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_REWARD_SURVEY").isVisible());
    }

    @Test
    public void offerWallWithoutCreditsClaimsNothing() throws Exception {
        ListView list = openSurveyTab(TOKEN);
        shadowOf(list).performItemClick(2);
        watchStartedOfferWall();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog != null && message(dialog).startsWith("Well done"));
        assertEquals(150, serverPoints());
    }

    @Test
    public void refusedTokenShowsAnError() {
        openSurveyTab("expired");
        // The home tab's own refusal may show first in the activity's one dialog; the list's follows.
        waitForDialog("Something went wrong. Please try again.");
        assertNull(((ListView) main.findViewById(R.id.main_list)).getAdapter());
    }

    /** The seed user logged in as LoginFragment saves it; the survey tab opened from the tab bar. */
    private ListView openSurveyTab(String token) {
        JustRewardApplication.getInstance().getUserPrefs().saveUser("Test User", EMAIL, PASSWORD, token, "1",
                "+15550100", EMAIL, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_survey).performClick();
        idle();
        ListView list = main.findViewById(R.id.main_list);
        if (token.equals(TOKEN)) {
            waitFor(() -> names(list).size() == 3);
        }
        return list;
    }

    /**
     * Runs the offer wall MainActivity started and hands its result back as the system does, with
     * the request code the start recorded (receiveResult would look it up by an intent filter that
     * the screen's own relaunch has overwritten).
     */
    private void watchStartedOfferWall() {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SuperSonicVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("show_offer_wall_extra", false));
        ActivityController<SuperSonicVideoActivity> video =
                Robolectric.buildActivity(SuperSonicVideoActivity.class, started.intent).setup();
        idle();
        video.newIntent(shadowOf(video.get()).getNextStartedActivity());
        Activity wall = video.get();
        assertTrue(wall.isFinishing());
        ReflectionHelpers.callInstanceMethod(main, "onActivityResult",
                ClassParameter.from(int.class, started.requestCode),
                ClassParameter.from(int.class, shadowOf(wall).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(wall).getResultIntent()));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            names.add(((TextView) item.findViewById(R.id.textview_circle)).getText().toString());
        }
        return names;
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.title)).getText().toString();
    }

    /** The activity's one dialog showing this message (an earlier message may have shown first). */
    private static AlertDialog waitForDialog(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message(ShadowAlertDialog.getLatestAlertDialog()).equals(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private int serverPoints() throws Exception {
        URL url = new URL(server.getBaseUrl() + "/app/api/survey/user/id/1/token/" + TOKEN + "/format/json");
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("point");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
