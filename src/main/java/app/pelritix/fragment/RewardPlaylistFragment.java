/*
 * Shows reward playlists fetched from the server and lets the user open one to see its videos, all
 * inside one view. Two list views share the space, and the header's back button switches between
 * them. Tapping a video's play button starts the player activity for a result. When the result
 * says a video was watched, the user's watched count is turned into points and posted to the
 * server, one point per five videos. The image fetcher is built in onActivityCreated and used by
 * every later lifecycle callback, so those callbacks rely on that order.
 */
package app.pelritix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.pelritix.R;
import app.pelritix.adapter.CategoryAdapter;
import app.pelritix.adapter.VideoAdapter;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Playlist;
import app.pelritix.parser.PlaylistParser;
import app.pelritix.parser.ResponseParser;
import app.pelritix.ui.video.PlaylistPlayerActivity;
import app.pelritix.util.DataUtil;
import app.pelritix.util.Logger;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.RequestManager;
import app.pelritix.util.image.ImageCache;
import app.pelritix.util.image.ImageFetcher;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Handles the header clicks itself: left is back, right is refresh.
 */
public class RewardPlaylistFragment extends BaseFragment implements View.OnClickListener {
    private ListView playlistListView;
    private ListView rewardsListView;

    /**
     * Replaced on each successful load and filtered so it holds only playlists that have at least
     * one video.
     */
    private List<Playlist> rewards;

    private CategoryAdapter rewardAdapter;
    /**
     * Stays null until a playlist is first tapped; the scroll listener checks this before resuming
     * image work.
     */
    private VideoAdapter playlistAdapter;

    private View headerView;
    private ImageView backButton;
    private TextView titleText;
    private ImageView refreshButton;

    /**
     * Loads video thumbnails through a memory cache that may use up to a quarter of memory;
     * created in onActivityCreated.
     */
    private ImageFetcher imageFetcher;

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.FRAGMENT_REWARD_PLAYLIST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated by the base fragment, so every view here is looked up in the view
        // it returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        headerView = view.findViewById(R.id.layout_header);
        titleText = (TextView) headerView.findViewById(R.id.textview_title);
        titleText.setText(getString(R.string.title_reward_playlist).toUpperCase());

        playlistListView = (ListView) view.findViewById(R.id.playlist_list_view);
        rewardsListView = (ListView) view.findViewById(R.id.rewardPlaylists_list_view);

        backButton = (ImageView) headerView.findViewById(R.id.imageview_button_left);
        // Hidden at first because the rewards list shows first and there is nothing to go back to.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);

        refreshButton = (ImageView) headerView.findViewById(R.id.imageview_button_right);
        refreshButton.setOnClickListener(this);
        refreshButton.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int imageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumb_size);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "thumbs");
        cacheParams.setMemCacheSizePercent(0.25f);
        imageFetcher = new ImageFetcher(getActivity(), imageThumbSize);
        imageFetcher.addImageCache(getActivity().getFragmentManager(), cacheParams);

        rewardsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped row, so it follows the filtered rewards list.
                final Playlist playlist = rewardAdapter.getItem(position);
                titleText.setText(playlist.getTitle());

                // A new adapter is built on every tap, bound to the tapped playlist's videos and
                // the shared image fetcher.
                playlistAdapter = new VideoAdapter(activityContext, R.layout.list_item_video, playlist.getVideos(), imageFetcher, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.imageview_play:
                                // The play button's tag holds the row position, which the player
                                // uses as its starting video.
                                int position = DataUtil.parseInt(view.getTag());

                                Intent intent = new Intent(getActivity(), PlaylistPlayerActivity.class);
                                intent.putExtra("content_position", position);
                                intent.putParcelableArrayListExtra("content_list_videos_extra", playlist.getVideos());
                                // Request code 1 is the one onActivityResult checks before
                                // redeeming points.
                                startActivityForResult(intent, 1);

                                break;
                        }
                    }
                });
                playlistListView.setAdapter(playlistAdapter);
                playlistAdapter.notifyDataSetChanged();

                // Swaps the lists: videos shown, rewards hidden, back button shown.
                playlistListView.setVisibility(View.VISIBLE);
                rewardsListView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);

            }
        });

        playlistListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // Stops thumbnail loading while a fling is under way and resumes it on any
                    // other scroll state.
                    imageFetcher.setPauseWork(true);
                } else {
                    if (playlistAdapter != null) {
                        imageFetcher.setPauseWork(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Loads the list as soon as the views and fetcher exist.
        loadRewards();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageview_button_left:
                // Restores the header title that a playlist tap replaced and shows the rewards
                // list again.
                titleText.setText(getString(R.string.title_reward_playlist).toUpperCase());
                playlistListView.setVisibility(View.GONE);
                rewardsListView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                break;
            case R.id.imageview_button_right:
                // Reloads from the server; on success the view returns to the rewards list.
                loadRewards();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unpauses the fetcher so it is not left stopped by a fling, tells pending tasks to end
        // early, and writes the cache out.
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where onActivityCreated never ran and no fetcher was made.
        if (imageFetcher != null) {
            imageFetcher.closeCache();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Redeems only when the player started with request code 1 finishes with result code 1.
        if (requestCode == 1) {
            if (resultCode == 1) {
                redeemPoints();
            }
        }
    }

    private void redeemPoints() {
        // The number of playlist videos the session says the user has watched.
        final int total = getUserSession().getWatchedVideosInPlaylist();

        // Below five there is nothing to redeem and no request is sent.
        if (total >= 5) {
            // Whole points only: 12 watched gives 12 / 5 = 2 points, and 2 videos stay counted.
            final int point = total / 5;

            showProgress(true);

            NoCacheStringRequest stringRequest = new NoCacheStringRequest(Request.Method.POST, ApiUrls.getEndCategoryUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    onRedeemResponse(response);
                }

                public void onRedeemResponse(String response) {
                    Logger.logDebug("RewardPlaylistFragment", "onResponse");
                    Logger.logDebug("RewardPlaylistFragment", "response " + response);

                    try {
                        // A non-empty uid in the response counts as success; an empty one is
                        // reported as an error.
                        String uid = ResponseParser.getUid(response);
                        if (TextUtils.isEmpty(uid)) {
                            showError(R.string.api_error_common);
                        } else {
                            // The counter drops to the remainder only after a successful reply, so
                            // after a failed request the full count is kept and can be redeemed
                            // later.
                            int remainPoint = total % 5;
                            getUserSession().setWatchedVideosInPlaylist(remainPoint);

                            // A single point uses a fixed string; two or more put the point count
                            // into the message.
                            if (point == 1) {
                                showError(R.string.msg_reward_redeem_successful);
                            } else {
                                String msg = getString(R.string.msg_reward_redeem_multi_successful, point);
                                showMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        showError(R.string.api_error_common);
                    }

                    // Reached after success, an empty uid, or a parse error, so the progress
                    // indicator always ends here.
                    showProgress(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showError(R.string.api_error_common);
                    showProgress(false);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // These fields form the body of the POST, carrying the session's uid and token
                    // plus the points earned; the category id is always 0.
                    params.put("uid", getUserSession().getUid());
                    params.put("token", getUserSession().getToken());
                    params.put("cat_id", String.valueOf(0));
                    params.put("point", String.valueOf(point));

                    return params;
                }
            };

            RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    private void loadRewards() {
        showProgress(true);
        // Fetches every playlist with a GET request sent through the shared request queue.
        NoCacheStringRequest stringRequest = new NoCacheStringRequest(Request.Method.GET, ApiUrls.getPlaylistsUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onLoadRewardsResponse(response);
            }

            public void onLoadRewardsResponse(String response) {
                Logger.logDebug("RewardPlaylistFragment", "onResponse");
                Logger.logDebug("RewardPlaylistFragment", "response " + response);
                try {
                    PlaylistParser parser = new PlaylistParser();
                    rewards = parser.parsePlaylists(response);

                    // Drop playlists without videos
                    for (int i = 0; i < rewards.size(); i++) {
                        // After a removal the next item moves into index i, so i is lowered to
                        // check that slot again: with sizes [0, 0, 3], both empty entries are
                        // removed and the list ends as [3].
                        if (rewards.get(i).getVideos() == null || rewards.get(i).getVideos().size() == 0) {
                            rewards.remove(i);
                            i--;
                        }
                    }

                    // A new adapter over the filtered list replaces the old one on every load.
                    rewardAdapter = new CategoryAdapter(activityContext, R.layout.list_item_text, rewards);
                    rewardsListView.setAdapter(rewardAdapter);
                    rewardAdapter.notifyDataSetChanged();

                    // A successful load always returns to the rewards list, even if a playlist was
                    // open.
                    playlistListView.setVisibility(View.GONE);
                    rewardsListView.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // On a parse failure the old adapter and visible list stay as they were.
                    Logger.logDebug("RewardPlaylistFragment", "error " + e.getMessage());
                    showError(R.string.api_error_common);
                }

                showProgress(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logDebug("RewardPlaylistFragment", "onErrorResponse");
                Logger.logDebug("RewardPlaylistFragment", "error " + error.getMessage());
                showError(R.string.api_error_common);
                showProgress(false);
            }
        });

        // Both requests go to the one shared queue, and their listeners run when the reply or
        // error arrives.
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        requestQueue.add(stringRequest);
    }
}
