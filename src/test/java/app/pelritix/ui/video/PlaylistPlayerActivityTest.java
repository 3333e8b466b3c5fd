/*
 * Drives PlaylistPlayerActivity under Robolectric, with videos served by the test server and an
 * AerServ interstitial whose static noFill flag decides whether ads fill. start builds the
 * playlist intent and sets the activity up, replacing the controller and player fields each time
 * it is called. awaitGap advances the main looper until the between-items controls appear.
 * adsUntilNextVideo hands the activity's self-relaunch intents back through onNewIntent until one
 * asks for the next video. The tests then check which fragment plays which item, the
 * watched-videos counter in user preferences, and the result code on finishing.
 */
package app.pelritix.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.data.VideoData;
import app.pelritix.fragment.BaseVideoFragment;
import app.pelritix.ui.video.exoplayer2.ExoPlayerFragment;
import app.pelritix.ui.video.youtube.YoutubePlayerFragment;

import com.aerserv.sdk.AerServInterstitial;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The playlist player, its countdown and ads between items, and its result. */
public class PlaylistPlayerActivityTest extends ServerTestBase {

    /**
     * YouTube links in the long and short forms; assertPlaying expects them in
     * YoutubePlayerFragment, while dog(), a file on the test server, plays in ExoPlayerFragment.
     */
    private static final String CAT = "https://www.youtube.com/watch?v=Xq3vLp9TzQ0";
    private static final String PARROT = "https://youtu.be/Bk7mRt2WcY4";

    /**
     * Kept so a test can drive lifecycle steps and deliver new intents to the same activity
     * instance.
     */
    private ActivityController<PlaylistPlayerActivity> controller;
    private PlaylistPlayerActivity player;

    @After
    public void resetAds() {
        // noFill is static on the stub class, so without this reset a test that sets it would
        // starve every later test of ads.
        AerServInterstitial.noFill = false;
    }

    @Test
    public void playsTheListInOrderWithCountdownAndAdsBetweenAndEndsWithResult1() {
        // Presetting 3 shows the counter rising by one for each item reached through ads: 3, then
        // 4, then 5.
        userPreferences().setWatchedVideosInPlaylist(3);
        start(0, CAT, dog(), PARROT);
        assertPlaying(YoutubePlayerFragment.class, "0");
        // Eight seconds in, the first item is still playing, so the controls stay hidden.
        idleMainLooperFor(8000);
        assertEquals(View.GONE, player.findViewById(R.id.content_container).getVisibility());

        awaitGap();
        assertEquals(View.VISIBLE, player.findViewById(R.id.niv_prev_thumbnail).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_next_thumbnail).getVisibility());
        // The exact digit depends on how far into the gap awaitGap stopped, so any value from 1 to
        // 4 is accepted.
        String countdown = ((TextView) player.findViewById(R.id.tv_countdown)).getText().toString();
        assertTrue(countdown, countdown.matches("[1-4]"));
        idleMainLooperFor(3000); // no ad before the countdown ends
        assertNull(shadowOf(player).getNextStartedActivity());
        // The counter has not moved yet; it is expected to rise only when the ad round leads into
        // item 1.
        assertEquals(3, watched());
        adsUntilNextVideo();
        assertEquals(4, watched());
        assertPlaying(ExoPlayerFragment.class, "1");

        awaitGap();
        adsUntilNextVideo();
        assertEquals(5, watched());
        assertPlaying(YoutubePlayerFragment.class, "2");

        // Eleven seconds is enough for the last item to end, with no ad round to follow it.
        idleMainLooperFor(11000); // the last item ends: the list is done
        assertTrue(player.isFinishing());
        // 1 is Activity.RESULT_FIRST_USER, which differs from RESULT_OK (-1) and RESULT_CANCELED
        // (0).
        assertEquals(1, shadowOf(player).getResultCode());
    }

    @Test
    public void prevReplaysNextSkipsTheAdsUnpaidAndCloseEndsWithResult1() {
        start(2, CAT, dog()); // a start past the end closes at once, without a result
        assertTrue(player.isFinishing());
        // RESULT_CANCELED is the Activity default, so this shows setResult was never called.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());

        // The second start replaces controller and player; the finished first activity is left
        // behind.
        start(0, dog(), CAT, PARROT);
        awaitGap();
        // Item 0 has nothing before it, so prev replays item 0 and the controls hide at once.
        player.findViewById(R.id.btn_prev).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.content_container).getVisibility());
        assertPlaying(ExoPlayerFragment.class, "0");

        awaitGap(); // the item played again to its end
        // Next is pressed during the gap, so the ad round is skipped and item 1 starts straight
        // away.
        player.findViewById(R.id.btn_next).performClick();
        assertPlaying(YoutubePlayerFragment.class, "1");
        idleMainLooperFor(9000);
        assertNull(shadowOf(player).getNextStartedActivity()); // no ad was played
        // No preset was made in this test, so 0 means skipping did not count the item.
        assertEquals(0, watched());

        awaitGap();
        // The list is not done yet, but closing from the gap still yields result 1.
        player.findViewById(R.id.tv_close).performClick();
        assertTrue(player.isFinishing());
        assertEquals(1, shadowOf(player).getResultCode());
    }

    @Test
    public void aNetworkThatNeverFillsNeitherInterruptsVideosNorLiftsTheCapOfFourAdsPerGap() {
        AerServInterstitial.noFill = true;
        start(0, CAT, dog());
        // Nine seconds into the first item, with ads unable to fill.
        idleMainLooperFor(9000);
        assertNull(shadowOf(player).getNextStartedActivity()); // no ad while the video plays

        awaitGap();
        // Every attempt fails, yet the round gives up after four and the next video still comes.
        assertEquals(4, adsUntilNextVideo());
        assertEquals(1, watched()); // one item, however many ads
        assertPlaying(ExoPlayerFragment.class, "1");
        // After the video resumes, no further ad attempt is made while it plays.
        idleMainLooperFor(9000);
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void theHostPausesAndResumesEitherPlayer() {
        start(0, dog(), CAT, PARROT);
        // Checked first on the ExoPlayer item and then, after next, on the YouTube item.
        pauseHoldsAndResumePlaysToTheEnd();
        player.findViewById(R.id.btn_next).performClick();
        assertPlaying(YoutubePlayerFragment.class, "1");
        pauseHoldsAndResumePlaysToTheEnd();
    }

    @Test
    public void aStoppedScreenGoesOnFromWhereItsVideoWas() {
        start(0, dog(), CAT);
        idleMainLooperFor(4000);
        // Runs the full cover-and-return sequence, so the activity must restore its place rather
        // than restart the item.
        controller.pause().stop().restart().resume();
        idleMainLooperFor(7000); // what was left of the item, not all of it
        assertEquals(View.VISIBLE, player.findViewById(R.id.content_container).getVisibility());
    }

    @Test
    public void aShortLinkWithATimeShowsItsOwnThumbnail() {
        // The time query is appended to the short link.
        start(0, dog(), PARROT + "?t=42");
        awaitGap();
        // The expected thumbnail URL keeps only the video id and drops the query; it is read by
        // reflection from the view's mUrl field.
        assertEquals("https://img.youtube.com/vi/Bk7mRt2WcY4/mqdefault.jpg",
                ReflectionHelpers.getField(player.findViewById(R.id.niv_next_thumbnail), "mUrl"));
    }

    /** Pausing from the host holds the item past its length; resuming plays it to its end. */
    private void pauseHoldsAndResumePlaysToTheEnd() {
        // The current video fragment lives in container_main, the same slot assertPlaying
        // inspects.
        BaseVideoFragment video = (BaseVideoFragment) player.getFragmentManager().findFragmentById(R.id.container_main);
        video.onVideoPaused();
        // The pause lasts twelve seconds, and the controls must stay hidden throughout.
        idleMainLooperFor(12000);
        assertEquals(View.GONE, player.findViewById(R.id.content_container).getVisibility());
        // After resuming, awaitGap allows up to 15 s for the item to end.
        video.onVideoResumed();
        awaitGap();
    }

    private String dog() {
        // Served by the test server, so its URL changes with the server's port.
        return server.getBaseUrl() + "/files/videos/dog.mp4";
    }

    /** Starts the player as the playlist tab does: the list of videos (titled by index) and one. */
    private void start(int position, String... urls) {
        ArrayList<VideoData> list = new ArrayList<>();
        for (String url : urls) {
            VideoData video = new VideoData();
            // The index becomes the title, giving "0", "1", "2", which assertPlaying compares with
            // the title view.
            video.setTitle(String.valueOf(list.size()));
            video.setUrl(url);
            list.add(video);
        }
        // The start index and the list travel under these two keys.
        Intent intent = new Intent(JustRewardApplication.getInstance(), PlaylistPlayerActivity.class)
                .putExtra("content_position", position)
                .putParcelableArrayListExtra("content_list_videos_extra", list);
        // setup() runs create, start, postCreate, resume and makes the activity visible.
        controller = Robolectric.buildActivity(PlaylistPlayerActivity.class, intent).setup();
        player = controller.get();
        // Lets work posted during startup, such as the first fragment transaction, run.
        idleMainLooperFor(500);
    }

    private void assertPlaying(Class<? extends Fragment> type, String title) {
        // Gives a pending fragment switch time to commit before the fragment is looked up.
        idleMainLooperFor(500);
        Fragment fragment = player.getFragmentManager().findFragmentById(R.id.container_main);
        assertEquals(type, fragment.getClass());
        // The two player fragments show their titles in views with different ids.
        int titleId = type == ExoPlayerFragment.class ? R.id.tv_vid_title : R.id.videoTitle;
        assertEquals(title, ((TextView) fragment.getView().findViewById(titleId)).getText().toString());
    }

    /** Runs until the item ends and the controls with the countdown show. */
    private void awaitGap() {
        // Polls every 500 ms and fails after 30 polls, which is 15 s of looper time.
        for (int i = 0; player.findViewById(R.id.content_container).getVisibility() != View.VISIBLE; i++) {
            assertTrue("the item never ends", i < 30);
            idleMainLooperFor(500);
        }
    }

    /**
     * The player asks for each further ad round and then the next video by starting itself with
     * CLEAR_TOP (it is singleTop): hands each intent back as the system would. Returns the number
     * of ad attempts.
     */
    private int adsUntilNextVideo() {
        // Counts every intent delivered, including the one that asks for the video: three ad
        // relaunches followed by the video give 4.
        for (int attempts = 1; ; attempts++) {
            Intent next = shadowOf(player).getNextStartedActivity();
            // Waits up to 40 × 500 ms, 20 s, for each relaunch.
            for (int i = 0; next == null; i++) {
                assertTrue("the player is stuck between items", i < 40);
                idleMainLooperFor(500);
                next = shadowOf(player).getNextStartedActivity();
            }
            assertEquals(PlaylistPlayerActivity.class.getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            // Delivers the intent to onNewIntent of the same instance, as singleTop with CLEAR_TOP
            // would.
            controller.newIntent(next);
            if (next.getBooleanExtra("SHOULD_PLAY_VIDEO_BOOLEAN_EXTRA", false)) {
                return attempts;
            }
            // An intent that does not ask for the video must ask for another ad round; anything
            // else fails the test.
            assertTrue(next.getBooleanExtra("SHOULD_PLAY_ADS_BOOLEAN_EXTRA", false));
        }
    }

    private static int watched() {
        // Reads the counter from the user preferences provided by ServerTestBase.
        return userPreferences().getWatchedVideosInPlaylist();
    }
}
