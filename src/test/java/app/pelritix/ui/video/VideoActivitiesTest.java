/*
 * Opens each of the five ad screens under Robolectric, with stub ad SDKs whose static noFill flags
 * decide whether an ad fills. open clears the application's started-activity queue, then builds
 * and sets up a screen with one boolean extra. closeAsTheSystemDoes takes the screen's
 * self-relaunch and feeds it to onNewIntent, after which the result code is checked: 100 when an
 * ad played, 101 otherwise. The noFill flags are reset after each test.
 */
package app.pelritix.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.pelritix.R;
import app.pelritix.ServerTestBase;

import com.aerserv.sdk.AerServInterstitial;
import com.mopub.mobileads.MoPubInterstitial;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.vungle.publisher.VunglePub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each ad screen plays its ad and closes with 100, or 101 on no fill or timeout. */
public class VideoActivitiesTest extends ServerTestBase {

    /**
     * Kept in the same order as NO_AD_MESSAGES, since the two arrays are indexed together.
     */
    private static final Class<?>[] SCREENS = {MopubVideoActivity.class, AerServVideoActivity.class,
            VungleVideoActivity.class, SuperSonicVideoActivity.class, AdColonyVideoActivity.class};
    /** The message each screen shows when it has no ad, in SCREENS order. */
    private static final int[] NO_AD_MESSAGES = {R.string.error_ads_unavailable, R.string.error_ads_unavailable,
            R.string.error_ad_not_available, R.string.error_ad_not_available, R.string.error_ads_unavailable};

    @After
    public void resetAds() {
        setNoFill(false);
    }

    @Test
    public void eachScreenPlaysItsAdAndClosesWith100() {
        for (Class<?> screen : SCREENS) {
            // With the timeout check on, the later 31 s wait shows that a played ad cancels it.
            ActivityController<BaseVideoActivity> video = open(screen, "should_check_time_out", true);
            closeAsTheSystemDoes(video);
            assertEquals(screen.getSimpleName(), 100, shadowOf(video.get()).getResultCode());
            // Clears the queue so that only a relaunch made during the wait can be seen.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // The played ad stopped the timeout: nothing relaunches the screen 30 s later.
            idleMainLooperFor(31000);
            assertNull(screen.getSimpleName(), shadowOf(video.get()).getNextStartedActivity());
        }
    }

    @Test
    public void withoutAnAdEachScreenClosesWith101AfterItsErrorDialogOrAtOnce() {
        // Turns off fill on all five networks at once.
        setNoFill(true);
        for (int i = 0; i < SCREENS.length; i++) {
            ActivityController<BaseVideoActivity> video = open(SCREENS[i], "should_show_error_alert", true);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(SCREENS[i].getSimpleName(), dialog.isShowing());
            // The screens use two different string resources for the no-ad message.
            assertEquals(video.get().getString(NO_AD_MESSAGES[i]), shadowOf(dialog).getMessage().toString());
            // The screen waits for the user's OK.
            assertNull(shadowOf(video.get()).getNextStartedActivity());
            // After OK, idling the looper lets the close that the click posted run.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleMainLooper();
            closeAsTheSystemDoes(video);
            assertEquals(SCREENS[i].getSimpleName(), 101, shadowOf(video.get()).getResultCode());
            assertFalse(dialog.isShowing());

            // With the alert off, the screen closes with 101 without waiting for the user.
            video = open(SCREENS[i], "should_show_error_alert", false);
            assertFalse(SCREENS[i].getSimpleName(), ShadowAlertDialog.getLatestAlertDialog().isShowing());
            closeAsTheSystemDoes(video);
            assertEquals(SCREENS[i].getSimpleName(), 101, shadowOf(video.get()).getResultCode());
        }
    }

    @Test
    public void aScreenLeftWaitingClosesWith101WhenItsTimeoutIsAsked() {
        // A failed rewarded-video start leaves the SuperSonic screen waiting on its dialog.
        Supersonic.noFill = true;
        ActivityController<BaseVideoActivity> video = open(SuperSonicVideoActivity.class, "should_check_time_out", true);
        // Nothing happens at 29 s and the relaunch comes by 30 s, which pins the timeout between
        // those two points.
        idleMainLooperFor(29000);
        assertNull(shadowOf(video.get()).getNextStartedActivity());
        idleMainLooperFor(1000);
        closeAsTheSystemDoes(video);
        assertEquals(101, shadowOf(video.get()).getResultCode());

        // With the timeout check off, a full minute passes and the screen stays open.
        video = open(SuperSonicVideoActivity.class, "should_check_time_out", false);
        idleMainLooperFor(60000);
        assertNull(shadowOf(video.get()).getNextStartedActivity());
        assertFalse(video.get().isFinishing());
    }

    @Test
    public void theOfferWallReturnsTheCreditsOfEveryOfferDone() {
        // The stub wall credits 5 when it opens.
        Supersonic.pendingOfferwallCredits = 5;
        ActivityController<SuperSonicVideoActivity> video = Robolectric.buildActivity(SuperSonicVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuperSonicVideoActivity.class)
                        .putExtra("show_offer_wall_extra", true)).create();
        // Called before start, so these 3 credits arrive before the wall opens.
        video.get().offerwallListener.onOfferwallAdCredited(3, 3, false); // an offer done first
        video.start().resume(); // the wall opens, credits 5 and closes
        idleMainLooper();
        // The wall closing relaunches the screen; delivering that intent finishes it and sets the
        // result.
        video.newIntent(shadowOf(video.get()).getNextStartedActivity());
        // The result holds the sum of both credit grants: 3 + 5 = 8.
        assertEquals(8, shadowOf(video.get()).getResultIntent().getIntExtra("offer_wall_credits", 0));
    }

    /**
     * The cast is unchecked because SCREENS holds Class<?>; each entry is expected to be a
     * BaseVideoActivity subclass.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<BaseVideoActivity> open(Class<?> screen, String extra, boolean value) {
        // Prevents getNextStartedActivity from returning an intent left over from an earlier
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
        ActivityController<BaseVideoActivity> video =
                Robolectric.buildActivity((Class<BaseVideoActivity>) screen, intent).setup();
        idleMainLooper();
        return video;
    }

    /** Delivers the screen's relaunch of itself (singleTop) to onNewIntent, which finishes it. */
    private static void closeAsTheSystemDoes(ActivityController<BaseVideoActivity> video) {
        Intent relaunch = shadowOf(video.get()).getNextStartedActivity();
        assertEquals(video.get().getClass().getName(), relaunch.getComponent().getClassName());
        // The auto-close extra is what marks the relaunch as a closing request rather than a fresh
        // start.
        assertTrue(relaunch.getBooleanExtra("auto_close_intent_extra", false));
        video.newIntent(relaunch);
        assertTrue(video.get().isFinishing());
    }

    private static void setNoFill(boolean noFill) {
        MoPubInterstitial.noFill = noFill;
        AerServInterstitial.noFill = noFill;
        VunglePub.noFill = noFill;
        Supersonic.noFill = noFill;
        // AdColony is written out in full because it is not imported.
        com.jirbo.adcolony.AdColony.noFill = noFill;
    }
}
