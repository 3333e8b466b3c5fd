/*
 * Tests the reward survey tab of MainActivity: a list of categories from the test server that
 * opens into subcategories, back and refresh buttons in the header, and an offer wall entry.
 * Choosing the offer wall starts SuperSonicVideoActivity for a result. The test builds that
 * activity itself, feeds it the intent it started and passes its result back to MainActivity,
 * which claims Supersonic.pendingOfferwallCredits as points. The pending credits field is static,
 * so it is zeroed after each test.
 */
package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.ui.video.SuperSonicVideoActivity;

import com.supersonic.mediationsdk.sdk.Supersonic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class RewardSurveyFragmentTest extends ServerTestBase {

    /**
     * Set by openSurveyTab; the title and the back and refresh buttons are looked up on it.
     */
    private MainActivity main;

    @After
    public void resetOfferwall() {
        Supersonic.pendingOfferwallCredits = 0;
    }

    @Test
    public void browsesCategoriesAndClaimsOfferWallCredits() throws Exception {
        ListView list = openSurveyTab(TOKEN);
        assertEquals(Arrays.asList("Everyday life", "Technology", "Offer wall"), names(list));

        // Clicking a top category replaces the list's contents with its subcategories, sets the
        // title and shows the back button.
        shadowOf(list).performItemClick(0);
        idleMainLooper();
        assertEquals(Arrays.asList("Shopping", "Food"), names(list));
        assertEquals("Everyday life", title());
        View back = main.findViewById(R.id.back_button);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Back restores the top list and its title and hides the button again as INVISIBLE, not
        // GONE.
        back.performClick();
        idleMainLooper();
        assertEquals(Arrays.asList("Everyday life", "Technology", "Offer wall"), names(list));
        assertEquals("REWARD SURVEYS", title());
        assertEquals(View.INVISIBLE, back.getVisibility());

        shadowOf(list).performItemClick(1);
        idleMainLooper();
        assertEquals(Arrays.asList("Phones"), names(list));
        // Refresh from inside a category reloads the top level, which is why three names come
        // back.
        main.findViewById(R.id.refresh_button).performClick();
        waitFor(() -> names(list).size() == 3);

        // Seven pending credits become seven points, so 150 becomes 157.
        Supersonic.pendingOfferwallCredits = 7;
        shadowOf(list).performItemClick(2);
        watchStartedOfferWall();
        AlertDialog dialog = waitForDialog("Well done! You earned 7 points.");
        assertEquals(157, serverPoints());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // After the dialog is closed, the survey fragment is still the visible one.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_REWARD_SURVEY").isVisible());
    }

    @Test
    public void offerWallWithoutCreditsClaimsNothing() throws Exception {
        ListView list = openSurveyTab(TOKEN);
        shadowOf(list).performItemClick(2);
        watchStartedOfferWall();
        // With nothing pending, the test waits a full second to give any claim time to appear,
        // then checks that no success dialog came and the balance is still 150.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog != null && shadowOf(dialog).getMessage().toString().startsWith("Well done"));
        assertEquals(150, serverPoints());
    }

    @Test
    public void refusedTokenShowsAnError() {
        openSurveyTab("expired");
        // The home tab's own refusal may show first in the activity's one dialog; the list's follows.
        waitForDialog("Something went wrong. Please try again.");
        // With the refused token the list never gets an adapter.
        assertNull(((ListView) main.findViewById(R.id.main_list)).getAdapter());
    }

    /** The seed user logged in as LoginFragment saves it; the survey tab opened from the tab bar. */
    private ListView openSurveyTab(String token) {
        saveSeedUserLogin(token);
        main = openMainActivityTab(R.id.tab_survey);
        ListView list = main.findViewById(R.id.main_list);
        // Only the valid token loads the three top entries; other tokens return at once so the
        // caller can wait for the error.
        if (token.equals(TOKEN)) {
            waitFor(() -> names(list).size() == 3);
        }
        return list;
    }

    /** Runs the offer wall MainActivity started and hands its result back as the system does. */
    private void watchStartedOfferWall() {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SuperSonicVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("show_offer_wall_extra", false));
        ActivityController<SuperSonicVideoActivity> video =
                Robolectric.buildActivity(SuperSonicVideoActivity.class, started.intent).setup();
        idleMainLooper();
        // The offer wall activity starts itself again; delivering that intent through newIntent
        // lets it finish.
        video.newIntent(shadowOf(video.get()).getNextStartedActivity());
        Activity wall = video.get();
        assertTrue(wall.isFinishing());
        // Hands the finishing activity's result to MainActivity under the original request code.
        deliverResult(main, started.requestCode, wall);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Rows are built from the adapter rather than taken from visible children, so rows off
        // screen are counted too; with no adapter the result is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            names.add(((TextView) item.findViewById(R.id.textview_circle)).getText().toString());
        }
        return names;
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.title)).getText().toString();
    }
}
