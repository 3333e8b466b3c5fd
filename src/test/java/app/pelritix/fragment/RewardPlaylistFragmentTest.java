package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.data.VideoData;
import app.pelritix.ui.video.PlaylistPlayerActivity;
import app.pelritix.util.UserPreferences;

import com.mopub.volley.toolbox.NetworkImageView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/** J14: the playlist tab, its videos, the player started with them, and the every-5 reward. */
public class RewardPlaylistFragmentTest extends ServerTestBase {

    private static final String TOKEN = "5f2b0c6e9a7d4c31b8e2a1f0c9d8e7b6";

    private MainActivity activity;
    private ListView playlists;

    @Test
    public void playlistsShowTheirVideosPlayThemAndRewardFiveWatched() throws Exception {
        String dogUrl = server.getBaseUrl() + "/files/videos/dog.mp4";
        ShadowMediaMetadataRetriever.addFrame(dogUrl, new HashMap<String, String>(), 1,
                Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        openTab(TOKEN);

        // "Coming soon" holds no videos and is dropped.
        assertEquals(2, playlists.getCount());
        assertEquals("Funny clips", text(playlists.getChildAt(0), R.id.textview_category));
        assertEquals("Travel tips", text(playlists.getChildAt(1), R.id.textview_category));

        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView videos = activity.findViewById(R.id.playlist_list_view);
        assertEquals(View.GONE, playlists.getVisibility());
        assertEquals("Funny clips", text(activity.findViewById(R.id.layout_header), R.id.textview_title));
        assertEquals(5, videos.getCount());
        View youTubeRow = videos.getChildAt(0);
        assertEquals("Cat at the piano", text(youTubeRow, R.id.textview_title));
        NetworkImageView youTubeThumb = youTubeRow.findViewById(R.id.networkimageview);
        assertEquals(View.VISIBLE, youTubeThumb.getVisibility());
        assertEquals("https://img.youtube.com/vi/Xq3vLp9TzQ0/mqdefault.jpg", ReflectionHelpers.getField(youTubeThumb, "mUrl"));
        View dogRow = videos.getChildAt(1);
        ImageView dogThumb = dogRow.findViewById(R.id.imageview_thumbnail);
        waitFor(() -> ((BitmapDrawable) dogThumb.getDrawable()).getBitmap() != null); // a frame of the video
        assertEquals(View.GONE, dogRow.findViewById(R.id.networkimageview).getVisibility());

        dogRow.findViewById(R.id.imageview_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlaylistPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("content_position", -1));
        ArrayList<VideoData> list = play.getParcelableArrayListExtra("content_list_videos_extra");
        assertEquals(5, list.size());
        assertEquals(dogUrl, list.get(1).getUrl());

        // The player comes back with result 1 after five watched videos: one point.
        prefs().setWatchedVideosInPlaylist(5);
        shadowOf(activity).receiveResult(play, 1, null);
        waitFor(() -> dialogMessage() != null);
        assertEquals(activity.getString(R.string.msg_reward_redeem_successful), dialogMessage());
        assertEquals(151, points());
        assertEquals(0, prefs().getWatchedVideosInPlaylist());

        activity.findViewById(R.id.imageview_button_left).performClick();
        assertEquals(View.VISIBLE, playlists.getVisibility());
        assertEquals(View.GONE, videos.getVisibility());
    }

    @Test
    public void everyFifthWatchedEarnsAPointAndTheRestIsKept() throws Exception {
        openTab(TOKEN);
        playerReturns(4, 1);
        playerReturns(12, 0); // left with back, not closed: nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialogMessage());
        assertEquals(150, points());
        assertEquals(12, prefs().getWatchedVideosInPlaylist());

        playerReturns(12, 1);
        waitFor(() -> dialogMessage() != null);
        assertEquals(activity.getString(R.string.msg_reward_redeem_multi_successful, 2), dialogMessage());
        assertEquals(152, points());
        assertEquals(2, prefs().getWatchedVideosInPlaylist());
    }

    @Test
    public void failuresShowTheErrorAndKeepTheCount() throws Exception {
        openTab("bad-token");
        playerReturns(7, 1);
        String error = activity.getString(R.string.api_error_common);
        waitFor(() -> error.equals(dialogMessage()));
        assertEquals(7, prefs().getWatchedVideosInPlaylist());
        assertEquals(150, points());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        server.stop();
        activity.findViewById(R.id.imageview_button_right).performClick(); // refresh
        waitFor(() -> error.equals(dialogMessage()));
    }

    /** Logs in as LoginFragment leaves it, opens the app's home and taps the playlist tab. */
    private void openTab(String token) {
        prefs().saveUser("Test User", EMAIL, PASSWORD, token, "1", "+15550100", EMAIL, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_playlist).performClick();
        waitFor(() -> activity.findViewById(R.id.rewardPlaylists_list_view) != null
                && ((ListView) activity.findViewById(R.id.rewardPlaylists_list_view)).getChildCount() > 0);
        playlists = activity.findViewById(R.id.rewardPlaylists_list_view);
    }

    /** Plays the first video of the first playlist; the player returns with this count kept. */
    private void playerReturns(int watched, int result) {
        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        ListView videos = activity.findViewById(R.id.playlist_list_view);
        shadowOf(Looper.getMainLooper()).idle();
        videos.getChildAt(0).findViewById(R.id.imageview_play).performClick();
        prefs().setWatchedVideosInPlaylist(watched);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, null);
    }

    private static UserPreferences prefs() {
        return JustRewardApplication.getInstance().getUserPrefs();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** The user's points, asked from the server. */
    private int points() throws Exception {
        URL url = new URL(server.getBaseUrl() + "/app/api/survey/user/id/1/token/" + TOKEN + "/format/json");
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("point");
        }
    }
}
