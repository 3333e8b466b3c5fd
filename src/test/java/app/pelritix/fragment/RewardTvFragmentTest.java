/*
 * Checks the Reward TV tab of MainActivity: each listed offer starts its own ad activity, and
 * every third ad watched pays one point. The watch helper plays one offer end to end: it builds
 * the started ad screen, lets it close and hands its result back. UserPreferences keeps the
 * watched count across tab changes and refused rewards. MoPubInterstitial.noFill makes the MoPub
 * screen fail and is cleared after each test. openRewardTv builds main once and reuses it, so a
 * test can leave the tab and reopen it.
 */
package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.ui.video.AerServVideoActivity;
import app.pelritix.ui.video.MopubVideoActivity;
import app.pelritix.ui.video.SuperSonicVideoActivity;
import app.pelritix.ui.video.VungleVideoActivity;

import com.mopub.mobileads.MoPubInterstitial;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Reward TV tab opens each offer's ad screen and pays a point for every 3 ads watched. */
public class RewardTvFragmentTest extends ServerTestBase {

    private MainActivity main;

    @After
    public void resetAds() {
        MoPubInterstitial.noFill = false;
    }

    @Test
    public void offersOpenTheirAdScreensAndTheThirdAdWatchedEarnsAPoint() throws Exception {
        logInSeedUser(true);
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
            // watch returns the class of the screen the offer started, so each offer is matched to
            // its own screen.
            assertEquals(screens[i], watch(i));
            // The third ad brings the count to three: 150 becomes 151 and the count goes back to
            // 0; the fourth ad then leaves it at 1.
            if (i == 2) {
                waitForDialog(main.getString(R.string.status_unverified));
                assertEquals(151, serverPoints());
                assertEquals(0, userPreferences().getWatchedVideos());
            }
        }
        assertEquals(151, serverPoints());
        assertEquals(1, userPreferences().getWatchedVideos());
    }

    @Test
    public void failedAdsDoNotCountAndTheCountOutlivesTheTab() throws Exception {
        logInSeedUser(true);
        openRewardTv();
        watch(0);
        // A no-fill MoPub ad does not count, so after three watches only two are counted and
        // nothing is paid.
        MoPubInterstitial.noFill = true;
        watch(0);
        MoPubInterstitial.noFill = false;
        watch(1);
        assertEquals(2, userPreferences().getWatchedVideos());
        assertEquals(150, serverPoints());

        // Leaving for home and coming back keeps the count of 2 in UserPreferences, so the next ad
        // pays.
        main.findViewById(R.id.tab_home).performClick();
        openRewardTv();
        watch(2);
        waitForDialog(main.getString(R.string.status_unverified));
        assertEquals(151, serverPoints());
        assertEquals(0, userPreferences().getWatchedVideos());
    }

    @Test
    public void aRefusedRewardKeepsTheCountAndSixAdsPayTwoPoints() throws Exception {
        saveSeedUserLogin("expired");
        // Starting from 5, one more ad makes 6; the expired token gets the reward refused and the
        // 6 is kept.
        userPreferences().setWatchedVideos(5);
        openRewardTv();
        watch(0);
        waitForDialog(main.getString(R.string.error_universal));
        assertEquals(6, userPreferences().getWatchedVideos());

        logInSeedUser(true);
        // Seven ads with a valid login: 7 / 3 = 2 points, 150 becomes 152, and 7 - 6 = 1 is left.
        watch(1);
        waitForDialog(main.getString(R.string.status_redeem, 2));
        assertEquals(152, serverPoints());
        assertEquals(1, userPreferences().getWatchedVideos());
    }

    @Test
    public void aReusedRowShowsItsOwnOffersIcon() throws Exception {
        logInSeedUser(true);
        openRewardTv();
        ListView offers = offers();
        // The Vungle row is built with its own icon and then passed back as the reused view for
        // the Supersonic offer.
        View vungleRow = offers.getAdapter().getView(2, null, offers); // an icon of its own
        ImageView icon = offers.getAdapter().getView(3, vungleRow, offers).findViewById(R.id.imageview_icon);
        assertNull(icon.getDrawable()); // Supersonic keeps the row's, none
    }

    private void openRewardTv() {
        // MainActivity is built only once per test, so a second call just switches back to the
        // tab.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        main.findViewById(R.id.tab_rewardtv).performClick();
        // The tab's load runs on the main looper, so the looper is run for a second before waiting
        // for the adapter.
        idleMainLooperFor(1000);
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
        // Cleared first so the start read below is the one this tap makes.
        shadowOf(main).clearNextStartedActivities();
        offers.performItemClick(offers.getAdapter().getView(position, null, offers), position, position);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Cleared again so the next watch does not see this start.
        shadowOf(main).clearNextStartedActivities();
        Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> video = Robolectric.buildActivity(screen, started.intent).setup();
        idleMainLooper();
        // With noFill the MoPub screen shows an error dialog, and pressing OK lets it close.
        if (MoPubInterstitial.noFill) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleMainLooper();
        }
        video.newIntent(shadowOf(video.get()).getNextStartedActivity());
        ShadowActivity closed = shadowOf(video.get());
        // A watched ad ends with result 100 and a failed one with 101.
        assertEquals(MoPubInterstitial.noFill ? 101 : 100, closed.getResultCode());
        // The ad screen's lifecycle is ended before its result goes to MainActivity.
        video.pause().stop().destroy();
        deliverResult(main, started.requestCode, video.get());
        idleMainLooper();
        return screen;
    }
}
