/*
 * Shows a two-level list of reward categories fetched from the server and turns taps into survey
 * launches or a video offer-wall flow whose credits are then posted back. loadSurveys fetches the
 * categories when the activity is created or refresh is tapped, keeps only the ones that can be
 * acted on, and binds them through a fresh CircleImageAdapter. Tapping a category that has
 * subcategories swaps the adapter to that sublist and shows the back button, which rebuilds the
 * top list from rewardItems without a new request. Leaf taps start a survey through MainActivity,
 * except the category with id "42", which starts a video activity for a result; a positive credit
 * count from that result is sent by claimPoints.
 */
package app.pelritix.fragment;

import android.content.DialogInterface;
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

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.adapter.CircleImageAdapter;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Category;
import app.pelritix.parser.ResponseParser;
import app.pelritix.parser.SurveyParser;
import app.pelritix.ui.video.SuperSonicVideoActivity;
import app.pelritix.util.DataUtil;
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

public class RewardSurveyFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private CircleImageAdapter adapter;

    private View headerView;
    private TextView titleView;
    private ImageView backButton, refreshButton;

    /**
     * Top-level list from the last successful load, already filtered in place; the back button
     * rebuilds the list from it rather than refetching, and it stays null until the first response
     * is parsed.
     */
    private List<Category> rewardItems;

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.FRAGMENT_REWARD_SURVEY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        headerView = v.findViewById(R.id.header_view);
        titleView = (TextView) headerView.findViewById(R.id.title);
        titleView.setText(getString(R.string.reward_surveys).toUpperCase());

        backButton = (ImageView) headerView.findViewById(R.id.back_button);
        refreshButton = (ImageView) headerView.findViewById(R.id.refresh_button);

        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        refreshButton.setVisibility(View.VISIBLE);

        listView = (ListView) v.findViewById(R.id.main_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from whichever adapter is current, so the same position means a
                // top-level category or a subcategory depending on the last drill-down or back
                // tap.
                final Category item = adapter.getItem(position);
                titleView.setText(item.getCategoryName());

                // A category with a non-empty subcategory list drills down: the adapter is
                // replaced by one over the sublist and the back button appears. The title has
                // already been changed to the tapped category's name.
                if(item.getSubcategories() != null && !item.getSubcategories().isEmpty()) {
                    adapter = new CircleImageAdapter(activityContext, R.layout.adapter_item_reward_type1, item.getSubcategories());
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    // Leaves with id "42" go to the video flow; every other leaf starts a survey
                    // with its point string converted by DataUtil.parseInt.
                    if(item.getId().equals("42")) {
                        handleItem(item);
                    } else {
                        ((MainActivity)activityContext).startSurvey(item.getId(), DataUtil.parseInt(item.getPoint()));
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load happens here, once per activity creation; after that only the refresh
        // button reloads.
        loadSurveys();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4 is the offer wall launched from handleItem
        if(requestCode == 4
                && resultCode == 100) {
            // Credits default to 0 both when no intent comes back and when the extra is missing,
            // so claimPoints is reached only for a positive count. Result codes other than 100 are
            // ignored.
            int point = 0;
            if(data != null) {
                point = data.getIntExtra("offer_wall_credits", 0);
            }

            Logger.logDebug(RewardSurveyFragment.class.getSimpleName(), "Point " + point);

            if(point > 0) {
                claimPoints(point);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // Going back needs no request: title and top-level list are restored from
                // rewardItems and the back button is hidden again.
                titleView.setText(getString(R.string.reward_surveys).toUpperCase());
                adapter = new CircleImageAdapter(activityContext, R.layout.adapter_item_reward_type1, rewardItems);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                backButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.refresh_button:
                loadSurveys();
                break;
        }
    }

    private void loadSurveys() {
        // The progress indicator shown here is hidden in both the success listener (after the
        // try/catch) and the error listener.
        showProgress(true);

        String uid = String.valueOf(getUserSession().getUid());
        String token = getUserSession().getToken();

        NoCacheStringRequest request = new NoCacheStringRequest(
                Request.Method.GET,
                ApiUrls.getCategoriesUrl(uid, token),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.logDebug("RewardSurveyFragment", "onResponse");
                        Logger.logDebug("RewardSurveyFragment", "response " + response);
                        try {
                            rewardItems = SurveyParser.parseCategories(response);
                            // Keeps the category with id "42" regardless and any other category
                            // only if it has subcategories. After a removal at i, the next element
                            // shifts into i, so i is decremented to recheck that slot; e.g. with
                            // [A(no subcategories), B], A is removed at 0, i becomes -1, the loop
                            // steps to 0 and checks B.
                            for(int i = 0; i < rewardItems.size(); i++) {
                                Category item = rewardItems.get(i);
                                if(!item.getId().equals("42")) {
                                    if (item.getSubcategories() == null || item.getSubcategories().size() == 0) {
                                        rewardItems.remove(i);
                                        i--;
                                    }
                                }
                            }

                            // A fresh adapter over the filtered list is set on each load, so any
                            // open sublist is replaced by the top level.
                            adapter = new CircleImageAdapter(activityContext, R.layout.adapter_item_reward_type1, rewardItems);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Logger.logDebug("RewardSurveyFragment", "error " + e.getMessage());
                            // If parseCategories throws, rewardItems is never reassigned, so the
                            // previous list and adapter stay on screen.
                            showError(R.string.error_universal);
                        }

                        showProgress(false);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logDebug("RewardSurveyFragment", "onErrorResponse");
                        Logger.logDebug("RewardSurveyFragment", "error " + error.getMessage());
                        showError(R.string.error_universal);
                        showProgress(false);
                    }

                });

        // Add the request to the RequestQueue.
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * The id is checked again here; any other item only gets the ad-item error. The video activity
     * is started for a result with request code 4 and the extras it reads.
     */
    private void handleItem(Category item) {
        if(item.getId().equals("42")) {
            Intent intent = new Intent(getActivity(), SuperSonicVideoActivity.class);
            intent.putExtra("should_show_error_alert", true);
            intent.putExtra("should_auto_close", false);
            intent.putExtra("should_check_time_out", true);
            intent.putExtra("show_offer_wall_extra", true);
            startActivityForResult(intent, 4);
        } else {
            showError(R.string.error_ad_item);
        }
    }

    /**
     * Posts the credits with cat_id "0". Success means ResponseParser.getUid returns a non-empty
     * uid; an empty uid, a JSONException and a network error all show the universal error. Every
     * outcome ends in a dialog whose button returns to the survey tab.
     */
    private void claimPoints(int point) {
        showProgress(true);

        NoCacheStringRequest request = new NoCacheStringRequest(
                Request.Method.POST,
                ApiUrls.getEndCategoryUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.logDebug("SurveyFragment", "onResponse");
                        Logger.logDebug("SurveyFragment", "response " + response);

                        try {
                            String uid = ResponseParser.getUid(response);
                            if (TextUtils.isEmpty(uid)) {
                                showDialog(R.string.error_universal, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainActivity) activityContext).showSurveyTab();
                                    }
                                });

                            } else {
                                // The completion text is formatted with the number of credits that
                                // were sent.
                                showDialog(getString(R.string.status_complete, point), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainActivity) activityContext).showSurveyTab();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            showDialog(R.string.error_universal, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MainActivity) activityContext).showSurveyTab();
                                }
                            });

                        }

                        showProgress(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showDialog(R.string.error_universal, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) activityContext).showSurveyTab();
                    }
                });

                showProgress(false);
            }
        }) {
            // Volley calls getParams when it builds the POST body, so the session uid and token
            // are read at send time rather than when the request is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", getUserSession().getUid());
                params.put("token", getUserSession().getToken());
                params.put("cat_id", String.valueOf(0));
                params.put("point", String.valueOf(point));
                return params;
            }
        };

        RequestManager.getInstance().getRequestQueue().add(request);
    }
}
