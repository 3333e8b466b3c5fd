/*
 * Covers the playlist tab of MainActivity: playlists listed from the test server, one opened to
 * show its videos with thumbnails, PlaylistPlayerActivity started with that list, and points paid
 * when the player returns. The watched count lives in UserPreferences, and the tests set it just
 * before handing the player's result back, because that is the value the app reads to work out the
 * reward. A result of 1 turns each full five watched into one point and keeps the remainder. A
 * result of 0 pays nothing and leaves the count. Failed requests show the common error and keep
 * the count.
 */
package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.data.VideoData;
import app.pelritix.ui.video.PlaylistPlayerActivity;

import com.mopub.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/** The playlist tab, its videos, the player started with them, and the every-5 reward. */
public class RewardPlaylistFragmentTest extends ServerTestBase {

    /**
     * Set by openTab and used by every helper after it.
     */
    private MainActivity activity;
    /**
     * The top-level playlist list; it is hidden while one playlist's videos are shown.
     */
    private ListView playlists;

    @Test
    public void playlistsShowTheirVideosPlayThemAndRewardFiveWatched() throws Exception {
        String dogUrl = server.getBaseUrl() + "/files/videos/dog.mp4";
        // Registers a frame for the dog video's URL so the thumbnail taken from the video has a
        // bitmap to show.
        ShadowMediaMetadataRetriever.addFrame(dogUrl, new HashMap<String, String>(), 1,
                Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        openTab(TOKEN);

        // "Coming soon" holds no videos and is dropped.
        assertEquals(2, playlists.getCount());
        assertEquals("Funny clips", text(playlists.getChildAt(0), R.id.textview_category));
        assertEquals("Travel tips", text(playlists.getChildAt(1), R.id.textview_category));

        // An item click opens that playlist's videos in the same tab; idling lets the video list
        // be built.
        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        idleMainLooper();
        ListView videos = activity.findViewById(R.id.playlist_list_view);
        assertEquals(View.GONE, playlists.getVisibility());
        assertEquals("Funny clips", text(activity.findViewById(R.id.layout_header), R.id.textview_title));
        assertEquals(5, videos.getCount());
        // The first video is a YouTube one: its thumbnail is a NetworkImageView loading the
        // YouTube preview image, whose URL is read from the private mUrl field.
        View youTubeRow = videos.getChildAt(0);
        assertEquals("Cat at the piano", text(youTubeRow, R.id.textview_title));
        NetworkImageView youTubeThumb = youTubeRow.findViewById(R.id.networkimageview);
        assertEquals(View.VISIBLE, youTubeThumb.getVisibility());
        assertEquals("https://img.youtube.com/vi/Xq3vLp9TzQ0/mqdefault.jpg", ReflectionHelpers.getField(youTubeThumb, "mUrl"));
        // The dog video is a plain file: its thumbnail is the frame registered above, and the
        // network image view stays hidden.
        View dogRow = videos.getChildAt(1);
        ImageView dogThumb = dogRow.findViewById(R.id.imageview_thumbnail);
        waitFor(() -> ((BitmapDrawable) dogThumb.getDrawable()).getBitmap() != null); // a frame of the video
        assertEquals(View.GONE, dogRow.findViewById(R.id.networkimageview).getVisibility());

        // Playing the second row starts the player for a result, with position 1 and the whole
        // list of five videos.
        dogRow.findViewById(R.id.imageview_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlaylistPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("content_position", -1));
        ArrayList<VideoData> list = play.getParcelableArrayListExtra("content_list_videos_extra");
        assertEquals(5, list.size());
        assertEquals(dogUrl, list.get(1).getUrl());

        // The player comes back with result 1 after five watched videos: one point.
        userPreferences().setWatchedVideosInPlaylist(5);
        shadowOf(activity).receiveResult(play, 1, null);
        waitFor(() -> shownDialogMessage() != null);
        assertEquals(activity.getString(R.string.msg_reward_redeem_successful), shownDialogMessage());
        assertEquals(151, serverPoints());
        // Five is an exact multiple of five, so nothing is left over and the count is cleared.
        assertEquals(0, userPreferences().getWatchedVideosInPlaylist());

        // The header's left button goes back from the videos to the playlists.
        activity.findViewById(R.id.imageview_button_left).performClick();
        assertEquals(View.VISIBLE, playlists.getVisibility());
        assertEquals(View.GONE, videos.getVisibility());
    }

    @Test
    public void everyFifthWatchedEarnsAPointAndTheRestIsKept() throws Exception {
        openTab(TOKEN);
        // Four watched is under five, so even a closed player pays nothing.
        playerReturns(4, 1);
        playerReturns(12, 0); // left with back, not closed: nothing
        idleMainLooper();
        assertNull(shownDialogMessage());
        assertEquals(150, serverPoints());
        assertEquals(12, userPreferences().getWatchedVideosInPlaylist());

        // 12 watched with result 1: two full fives pay 2 points, 150 becomes 152, and 12 - 10 = 2
        // stays counted.
        playerReturns(12, 1);
        waitFor(() -> shownDialogMessage() != null);
        assertEquals(activity.getString(R.string.msg_reward_redeem_multi_successful, 2), shownDialogMessage());
        assertEquals(152, serverPoints());
        assertEquals(2, userPreferences().getWatchedVideosInPlaylist());
    }

    @Test
    public void failuresShowTheErrorAndKeepTheCount() throws Exception {
        // The server refuses this token, so the reward request fails.
        openTab("bad-token");
        playerReturns(7, 1);
        String error = activity.getString(R.string.api_error_common);
        waitFor(() -> error.equals(shownDialogMessage()));
        // The failed reward keeps all seven watched for a later try.
        assertEquals(7, userPreferences().getWatchedVideosInPlaylist());
        assertEquals(150, serverPoints());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // With the server stopped, the refresh button's reload fails and the same common error is
        // shown.
        server.stop();
        activity.findViewById(R.id.imageview_button_right).performClick(); // refresh
        waitFor(() -> error.equals(shownDialogMessage()));
    }

    /** Logs in as LoginFragment leaves it, opens the app's home and taps the playlist tab. */
    private void openTab(String token) {
        saveSeedUserLogin(token);
        activity = openMainActivityTab(R.id.tab_playlist);
        // The tab loads its playlists from the server, so the test waits until the list exists and
        // has rows.
        waitFor(() -> activity.findViewById(R.id.rewardPlaylists_list_view) != null
                && ((ListView) activity.findViewById(R.id.rewardPlaylists_list_view)).getChildCount() > 0);
        playlists = activity.findViewById(R.id.rewardPlaylists_list_view);
    }

    /** Plays the first video of the first playlist; the player returns with this count kept. */
    private void playerReturns(int watched, int result) {
        // Opens the first playlist each time; the play button of its first video starts the player
        // for a result.
        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        ListView videos = activity.findViewById(R.id.playlist_list_view);
        idleMainLooper();
        videos.getChildAt(0).findViewById(R.id.imageview_play).performClick();
        // The count is set while the player is open, as the player would leave it, and then the
        // result is delivered on the intent that was just started.
        userPreferences().setWatchedVideosInPlaylist(watched);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, null);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
