/*
 * Drives MainActivity under Robolectric for a seed user logged in over HTTP, checking tab
 * switching, the back key, screen transitions and the permission request made at start. After each
 * tab click the main looper is idled so the fragment change runs. The screen is then read from the
 * fragment in fragmentContainer, and each tab's state from the drawable resource its icon was made
 * from. Back presses are expected to retrace the opened tabs, newest first, before the two-press
 * exit begins.
 */
package app.pelritix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTestBase {

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Without idling the main looper the fragment change may still be queued, and shown would
     * report the previous screen.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idleMainLooper();
    }

    /**
     * Robolectric records which resource a drawable was inflated from, so an active icon is told
     * from an inactive one by resource id; the view must be an ImageView or the cast fails.
     */
    private static int icon(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsShowTheirScreensAndBackStepsDownToExit() throws Exception {
        logInSeedUser(true);
        userPreferences().setNotificationCount(4);
        MainActivity activity = startMainActivity();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(R.drawable.rj_ic_home_active, icon(activity, R.id.i_home));
        // Four notifications stored before start are cleared to 0 once MainActivity opens.
        assertEquals(0, userPreferences().getNotificationCount());
        // With nothing granted, the start asks for permissions with request code 1.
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
        // The playlist tab shows the same active drawable as the reward TV tab, so it is the next
        // check, on i_rewardtv, that shows the previous tab was switched off.
        assertEquals(R.drawable.rj_ic_rewardtv_active, icon(activity, R.id.i_playlist));
        assertEquals(R.drawable.rj_ic_rewardtv_inactive, icon(activity, R.id.i_rewardtv));
        click(activity, R.id.tab_user);
        assertTrue(shown(activity) instanceof UserInfoFragment);
        assertEquals(R.drawable.rj_ic_user_active, icon(activity, R.id.i_user));

        // From UserInfoFragment, four presses should give the tabs opened before it in reverse
        // order: playlist, reward TV, survey, home.
        Class<?>[] down = {RewardPlaylistFragment.class, RewardTvFragment.class,
                RewardSurveyFragment.class, HomeFragment.class};
        for (Class<?> expected : down) {
            activity.onBackPressed();
            idleMainLooper();
            assertEquals(expected, shown(activity).getClass());
        }
        assertFalse(activity.isFinishing());
        assertSecondBackQuits(activity);
    }

    @Test
    public void secondBackExitsOnlyWithinFiveSeconds() throws Exception {
        logInSeedUser(true);
        MainActivity activity = startMainActivity();
        activity.onBackPressed();
        // 5001 ms is just past the five-second window, so the second press counts as a new first
        // press and shows the toast again (two toasts in all); the third press falls within the
        // window and finishes.
        idleMainLooperFor(5001);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Opens a tab; returns how its screen comes in, from where its start offset lies. */
    private static String transitionTo(MainActivity activity, int tab) {
        activity.findViewById(tab).performClick();
        // Runs the tab's transaction at once so the new fragment's view already carries its
        // animation.
        activity.getSupportFragmentManager().executePendingTransactions();
        Animation animation = shown(activity).getView().getAnimation();
        if (animation instanceof AlphaAnimation) {
            return "fade";
        }
        // A 100 by 100 size for view and parent turns percentage translations into pixels before
        // the matrix is read.
        animation.initialize(100, 100, 100, 100);
        Transformation transformation = new Transformation();
        animation.getTransformation(0, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // Index 2 of the matrix values is the x translation at time 0: a screen starting at +100
        // px enters from the right, while zero or negative counts as from the left.
        return values[2] > 0 ? "from right" : "from left";
    }

    @Test
    public void higherTabsSlideInFromTheRightLowerFromTheLeftSameTabFades() throws Exception {
        logInSeedUser(true);
        MainActivity activity = startMainActivity();
        // Home is open at start, so playlist is a higher tab; survey is then lower than playlist,
        // and survey again is the same tab.
        assertEquals("from right", transitionTo(activity, R.id.tab_playlist));
        assertEquals("from left", transitionTo(activity, R.id.tab_survey));
        assertEquals("fade", transitionTo(activity, R.id.tab_survey));
    }

    @Test
    public void permissionsAreAskedTogetherWhenAnyIsMissing() throws Exception {
        logInSeedUser(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Three of the four are granted, yet the request lists all four in this order.
        PermissionsRequest request = shadowOf(startMainActivity()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the fourth granted too, a fresh activity asks for nothing, so its shadow records no
        // request.
        assertNull(shadowOf(startMainActivity()).getLastRequestedPermission());
    }
}
