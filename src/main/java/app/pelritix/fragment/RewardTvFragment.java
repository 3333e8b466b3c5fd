/*
 * Lists video reward offers and counts completed videos, redeeming one reward point on the server
 * for every three watched. loadOffers fetches the offers when the activity is created or refresh
 * is tapped, drops those with a negative count, and binds them through a fresh TypedIconAdapter. A
 * tap hands the offer to openOffer, which maps its count to one of four video activities started
 * with request codes 1 to 4. onActivityResult adds one to the points counter, which is kept in the
 * user session as watched videos, and redeemPoints then posts points/3 once the counter reaches 3,
 * keeping the remainder after a successful post.
 */
package app.pelritix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.pelritix.R;
import app.pelritix.adapter.TypedIconAdapter;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Badge;
import app.pelritix.parser.ResponseParser;
import app.pelritix.parser.TvOffersParser;
import app.pelritix.ui.video.AerServVideoActivity;
import app.pelritix.ui.video.MopubVideoActivity;
import app.pelritix.ui.video.SuperSonicVideoActivity;
import app.pelritix.ui.video.VungleVideoActivity;
import app.pelritix.util.Logger;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.RequestManager;

import com.mopub.volley.Request;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RewardTvFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private TypedIconAdapter adapter;

    private View headerView;
    private TextView titleView;
    private ImageView refreshButton;

    private List<Badge> tvOffers;

    /**
     * Mirrors the session's watched-video count: read in onActivityCreated and written back after
     * every increment and after a redemption, so progress toward the next three outlives the
     * fragment.
     */
    private int points;

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.FRAGMENT_REWARD_TV;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        headerView = v.findViewById(R.id.header_view);
        titleView = (TextView) headerView.findViewById(R.id.title);
        titleView.setText(getString(R.string.reward_ads).toUpperCase());

        refreshButton = (ImageView) headerView.findViewById(R.id.refresh_button);

        refreshButton.setOnClickListener(this);
        refreshButton.setVisibility(View.VISIBLE);

        listView = (ListView) v.findViewById(R.id.tv_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Badge item = adapter.getItem(position);
                openOffer(item);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be loaded before any video result arrives, because onActivityResult increments this
        // field rather than the session value.
        points = getUserSession().getWatchedVideos();

        loadOffers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_button:
                loadOffers();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1-4 are the video activities started in openOffer
        if((requestCode == 3
                || requestCode == 2
                || requestCode == 1
                || requestCode == 4)
                && resultCode == 100) {
            // Each finished video adds one; e.g. a session value of 2 becomes 3 here, which makes
            // redeemPoints send a request.
            points++;
            getUserSession().setWatchedVideos(points);
            Logger.logError("RewardTVFragment", "checkUserPoints " + points);

            redeemPoints();
        }
    }

    private void redeemPoints() {
        // Below 3 nothing is sent and the counter just accumulates.
        if(points >= 3) {
            showProgress(true);

            // Whole groups of three become reward points: 7 videos give 2. The value is fixed in a
            // final local so getParams and the listener use the amount computed at send time.
            final int rewardPoints = points/3;

            NoCacheStringRequest request = new NoCacheStringRequest(
                    Request.Method.POST,
                    ApiUrls.getEndCategoryUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.logError("RewardTVFragment", "onResponse");
                            Logger.logError("RewardTVFragment", "response " + response);

                            try {
                                String uid = ResponseParser.getUid(response);
                                if (TextUtils.isEmpty(uid)) {
                                    showError(R.string.error_universal);
                                } else {
                                    // Only on success is the counter cut to the remainder: 7
                                    // leaves 1 toward the next group. After a failure the full
                                    // count is kept, so the next finished video retries with a
                                    // larger total.
                                    points = points%3;
                                    getUserSession().setWatchedVideos(points);

                                    // A single point reports status_unverified through showError;
                                    // two or more report status_redeem formatted with the count.
                                    if(rewardPoints == 1) {
                                        showError(R.string.status_unverified);
                                    } else {
                                        showMessage(getString(R.string.status_redeem, rewardPoints));
                                    }
                                }

                            } catch (JSONException e) {
                                showError(R.string.error_universal);
                            }

                            showProgress(false);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showError(R.string.error_universal);
                    showProgress(false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", getUserSession().getUid());
                    params.put("token", getUserSession().getToken());
                    params.put("cat_id", String.valueOf(0));
                    params.put("point", String.valueOf(rewardPoints));
                    return params;
                }
            };

            RequestManager.getInstance().getRequestQueue().add(request);
        }
    }

    private void loadOffers() {
        showProgress(true);

        NoCacheStringRequest request = new NoCacheStringRequest(
                Request.Method.GET,
                ApiUrls.getVideoScreenUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.logError("RewardTVFragment", "onResponse");
                        Logger.logError("RewardTVFragment", "response " + response);
                        try {
                            TvOffersParser parser = new TvOffersParser();
                            tvOffers = parser.parseOffers(response);

                            // Removes offers whose count is negative; decrementing i after a
                            // removal rechecks the slot the next element shifted into, so adjacent
                            // negatives are both dropped.
                            for (int i = 0; i < tvOffers.size(); i++) {
                                Badge item = tvOffers.get(i);
                                if((item.getCount() < 0)) {
                                    tvOffers.remove(i);
                                    i--;
                                }
                            }

                            // The list is rebuilt from a new adapter on every successful load; a
                            // parse failure leaves the previous list in place.
                            adapter = new TypedIconAdapter(activityContext, R.layout.adapter_item_reward_type1, tvOffers);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Logger.logError("RewardTVFragment", "error " + e.getMessage());
                            showError(R.string.error_universal);
                        }

                        showProgress(false);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logError("RewardTVFragment", "onErrorResponse");
                        Logger.logError("RewardTVFragment", "error " + error.getMessage());
                        showError(R.string.error_universal);
                        showProgress(false);
                    }

                });

        // Add the request to the RequestQueue.
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    private void openOffer(Badge item) {
        // The offer's count selects the video activity; the request codes used here are the ones
        // onActivityResult accepts. A count other than 4, 2, 3 or 6 starts nothing but is still
        // logged.
        switch (item.getCount()) {
            case 4:
                startActivityForResult(new Intent(getActivity(), VungleVideoActivity.class), 3);
                break;
            case 2:
                startActivityForResult(new Intent(getActivity(), MopubVideoActivity.class), 2);
                break;
            case 3:
                startActivityForResult(new Intent(getActivity(), AerServVideoActivity.class), 1);
                break;
            case 6:
                startActivityForResult(new Intent(getActivity(), SuperSonicVideoActivity.class), 4);
                break;
        }

        Logger.logError("RewardTVFragment", "VideoScreen " + item.getCount());
    }
}
