/*
 * Hosts the main screen: a five-tab bar, with tabs numbered 1 to 5 (home, survey, reward TV,
 * playlist, user info), and one fragment container. Each show...Tab method restyles all icons and
 * labels, sets targetTab and calls showFragment. The setFragmentTransition override then compares
 * targetTab with currentTab to pick the animation and records the new tab. currentTab also drives
 * back navigation and decides which fragment receives activity results. On creation the activity
 * clears the badge count, posts the stored GCM token for a logged-in user and asks for location
 * and storage permissions.
 */
package app.pelritix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pelritix.api.ApiUrls;
import app.pelritix.fragment.BaseFragment.FragmentType;
import app.pelritix.fragment.HomeFragment;
import app.pelritix.fragment.RewardPlaylistFragment;
import app.pelritix.fragment.RewardSurveyFragment;
import app.pelritix.fragment.RewardTvFragment;
import app.pelritix.fragment.SurveyFragment;
import app.pelritix.fragment.UserInfoFragment;
import app.pelritix.util.Logger;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.RequestManager;
import app.pelritix.util.UserPreferences;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends BaseActivity {

    private RelativeLayout homeTab;
    private ImageView homeIcon;
    private TextView homeLabel;

    private RelativeLayout surveyTab;
    private ImageView surveyIcon;
    private TextView surveyLabel;

    private RelativeLayout rewardTvTab;
    private ImageView rewardTvIcon;
    private TextView rewardTvLabel;

    private RelativeLayout playlistTab;
    private ImageView playlistIcon;
    private TextView playlistLabel;

    private RelativeLayout userTab;
    private ImageView userIcon;
    private TextView userLabel;

    private ProgressBar progressBar;
    private View tabBar;
    /**
     * Number of the tab on screen, 1 to 5. Only setFragmentTransition updates it, so it lags
     * targetTab until a fragment change runs.
     */
    private int currentTab;
    /**
     * Tab the next fragment change is heading to. Every caller sets it before showFragment so the
     * animation direction comes out right.
     */
    private int targetTab;

    /**
     * The four permissions that requestPermissions checks and requests together.
     */
    private static String[] permissions = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    public Screen getScreen() {
        return Screen.HomeActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates activity_main through getScreen, so the lookups below find the
        // tab bar. It also runs the network check and GCM registration before any tab is shown.
        super.onCreate(savedInstanceState);

        // Icons, labels and tabs are all looked up inside tabBar; each tab's click listener only
        // calls the matching show...Tab method.
        tabBar = findViewById(R.id.tabBar);
        homeIcon = (ImageView) tabBar.findViewById(R.id.i_home);
        surveyIcon = (ImageView) tabBar.findViewById(R.id.i_survey);
        rewardTvIcon = (ImageView) tabBar.findViewById(R.id.i_rewardtv);
        playlistIcon = (ImageView) tabBar.findViewById(R.id.i_playlist);
        userIcon = (ImageView) tabBar.findViewById(R.id.i_user);
        homeLabel = (TextView) tabBar.findViewById(R.id.l_home);
        surveyLabel = (TextView) tabBar.findViewById(R.id.l_survey);
        rewardTvLabel = (TextView) tabBar.findViewById(R.id.l_rewardtv);
        playlistLabel = (TextView) tabBar.findViewById(R.id.l_playlist);
        userLabel = (TextView) tabBar.findViewById(R.id.l_user);
        homeTab = (RelativeLayout) tabBar.findViewById(R.id.tab_home);
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHomeTab();
            }
        });
        surveyTab = (RelativeLayout) tabBar.findViewById(R.id.tab_survey);
        surveyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSurveyTab();
            }
        });
        rewardTvTab = (RelativeLayout) tabBar.findViewById(R.id.tab_rewardtv);
        rewardTvTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardTvTab();
            }
        });
        playlistTab = (RelativeLayout) tabBar.findViewById(R.id.tab_playlist);
        playlistTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlaylistTab();
            }
        });
        userTab = (RelativeLayout) tabBar.findViewById(R.id.tab_user);
        userTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserInfoTab();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Both start at 1, so the first showHomeTab sees equal values and fades in rather than
        // sliding.
        currentTab = 1;
        targetTab = 1;

        showHomeTab();

        // Reset the application badge count
        resetBadgeCount();

        // Update token to server if user has logged in
        updateGcmToken();

        // Request runtime permissions
        requestPermissions(this);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Moving to a higher-numbered tab slides the new fragment in from the right, moving to a lower
     * one slides it in from the left, and the same number fades. Example: from survey (2) to user
     * info (5) slides in from the right, then currentTab becomes 5. Only enter and exit animations
     * are set here, so back-stack pops play none.
     */
    @Override
    public void setFragmentTransition(FragmentTransaction transaction) {
        if (currentTab < targetTab) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (currentTab > targetTab) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }
        currentTab = targetTab;
    }

    /**
     * Results go by hand to the fragment of tab 2, 3 or 4, found by its tag. On tabs 1 and 5, or
     * when the tag finds no fragment, nothing is forwarded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentTab == 2) {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentByTag(FragmentType.FRAGMENT_REWARD_SURVEY.getTag());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (currentTab == 3) {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentByTag(FragmentType.FRAGMENT_REWARD_TV.getTag());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (currentTab == 4) {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentByTag(FragmentType.FRAGMENT_REWARD_PLAYLIST.getTag());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private boolean backPressedOnce;
    private Handler handler;
    /**
     * Clears the first-press flag, which closes the five-second window for a second back press.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            backPressedOnce = false;
        }
    };

    /**
     * Created on the first back press, which runs on the main thread, so the handler posts to the
     * main looper.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * super.onBackPressed is never called, so back does not pop the fragment back stack. Instead,
     * tabs 5, 4, 3 and 2 each open the tab one lower as a new transaction. On tab 1 the first
     * press sets backPressedOnce, shows a toast and schedules exitRunnable after 5000 ms. A second
     * press within that time removes the pending runnable and finishes; a press at 6 s finds the
     * flag cleared and starts over.
     */
    @Override
    public void onBackPressed() {
        if (currentTab == 5) {
            showPlaylistTab();
        } else if (currentTab == 4) {
            showRewardTvTab();
        } else if (currentTab == 3) {
            showSurveyTab();
        } else if (currentTab == 2) {
            showHomeTab();
        } else {
            if (backPressedOnce) {
                getHandler().removeCallbacks(exitRunnable);
                finish();
            } else {
                backPressedOnce = true;
                showToast(R.string.click_again_to_quit);
                getHandler().postDelayed(exitRunnable, 5000);
            }
        }
    }


    /**
     * Sets home active and the other four tabs inactive before showing a new HomeFragment.
     * targetTab must be set before showFragment because setFragmentTransition reads it there; the
     * other show...Tab methods follow the same pattern.
     */
    public void showHomeTab() {
        homeIcon.setImageResource(R.drawable.rj_ic_home_active);
        surveyIcon.setImageResource(R.drawable.rj_ic_iq_inactive);
        rewardTvIcon.setImageResource(R.drawable.rj_ic_rewardtv_inactive);
        playlistIcon.setImageResource(R.drawable.rj_ic_rewardtv_inactive);
        userIcon.setImageResource(R.drawable.rj_ic_user_inactive);

        homeLabel.setTextColor(getResources().getColor((R.color.rj_blue)));
        surveyLabel.setTextColor(getResources().getColor(R.color.rj_tab_label_inactive));
        rewardTvLabel.setTextColor(getResources().getColor((R.color.rj_tab_label_inactive)));
        playlistLabel.setTextColor(getResources().getColor((R.color.rj_tab_label_inactive)));
        userLabel.setTextColor(getResources().getColor(R.color.rj_tab_label_inactive));

        HomeFragment fragment = new HomeFragment();
        targetTab = 1;
        showFragment(fragment, R.id.fragmentContainer, FragmentType.FRAGMENT_HOME);
    }

    public void showSurveyTab() {
        homeIcon.setImageResource(R.drawable.rj_ic_home_inactive);
        surveyIcon.setImageResource(R.drawable.rj_ic_iq_active);
        rewardTvIcon.setImageResource(R.drawable.rj_ic_rewardtv_inactive);
        playlistIcon.setImageResource(R.drawable.rj_ic_rewardtv_inactive);
        userIcon.setImageResource(R.drawable.rj_ic_user_inactive);

        homeLabel.setTextColor(getResources().getColor((R.color.rj_tab_label_inactive)));
        surveyLabel.setTextColor(getResources().getColor(R.color.rj_blue));
        rewardTvLabel.setTextColor(getResources().getColor((R.color.rj_tab_label_inactive)));
        playlistLabel.setTextColor(getResources().getColor((R.color.rj_tab_label_inactive)));
        userLabel.setTextColor(getResources().getColor(R.color.rj_tab_label_inactive));

        RewardSurveyFragment fragment = new RewardSurveyFragment();
        targetTab = 2;
        showFragment(fragment, R.id.fragmentContainer, FragmentType.FRAGMENT_REWARD_SURVEY);
    }

    public void showRewardTvTab() {
        homeIcon.setImageResource(R.drawable.rj_ic_home_inactive);
        surveyIcon.setImageResource(R.drawable.rj_ic_iq_inactive);
        rewardTvIcon.setImageResource(R.drawable.rj_ic_rewardtv_active);
        playlistIcon.setImageResource(R.drawable.rj_ic_rewardtv_inactive);
        userIcon.setImageResource(R.drawable.rj_ic_user_inactive);

        homeLabel.setTextColor(getResources().getColor(R.color.rj_tab_label_inactive));
        surveyLabel.setTextColor(getResources().getColor((R.color.rj_tab_label_inactive)));
        rewardTvLabel.setTextColor(getResources().getColor(R.color.rj_blue));
        playlistLabel.setTextColor(getResources().getColor((R.color.rj_tab_label_inactive)));
        userLabel.setTextColor(getResources().getColor(R.color.rj_tab_label_inactive));

        RewardTvFragment fragment = new RewardTvFragment();
        targetTab = 3;
        showFragment(fragment, R.id.fragmentContainer, FragmentType.FRAGMENT_REWARD_TV);
    }

    public void showPlaylistTab() {
        homeIcon.setImageResource(R.drawable.rj_ic_home_inactive);
        surveyIcon.setImageResource(R.drawable.rj_ic_iq_inactive);
        rewardTvIcon.setImageResource(R.drawable.rj_ic_rewardtv_inactive);
        playlistIcon.setImageResource(R.drawable.rj_ic_rewardtv_active);
        userIcon.setImageResource(R.drawable.rj_ic_user_inactive);

        homeLabel.setTextColor(getResources().getColor(R.color.rj_tab_label_inactive));
        surveyLabel.setTextColor(getResources().getColor((R.color.rj_tab_label_inactive)));
        rewardTvLabel.setTextColor(getResources().getColor((R.color.rj_tab_label_inactive)));
        playlistLabel.setTextColor(getResources().getColor(R.color.rj_blue));
        userLabel.setTextColor(getResources().getColor(R.color.rj_tab_label_inactive));

        RewardPlaylistFragment fragment = new RewardPlaylistFragment();
        targetTab = 4;
        showFragment(fragment, R.id.fragmentContainer, FragmentType.FRAGMENT_REWARD_PLAYLIST);
    }

    public void showUserInfoTab() {
        homeIcon.setImageResource(R.drawable.rj_ic_home_inactive);
        surveyIcon.setImageResource(R.drawable.rj_ic_iq_inactive);
        rewardTvIcon.setImageResource(R.drawable.rj_ic_rewardtv_inactive);
        playlistIcon.setImageResource(R.drawable.rj_ic_rewardtv_inactive);
        userIcon.setImageResource(R.drawable.rj_ic_user_active);

        homeLabel.setTextColor(getResources().getColor(R.color.rj_tab_label_inactive));
        surveyLabel.setTextColor(getResources().getColor((R.color.rj_tab_label_inactive)));
        rewardTvLabel.setTextColor(getResources().getColor((R.color.rj_tab_label_inactive)));
        playlistLabel.setTextColor(getResources().getColor(R.color.rj_tab_label_inactive));
        userLabel.setTextColor(getResources().getColor(R.color.rj_blue));

        UserInfoFragment fragment = new UserInfoFragment();
        // Tab 5 is the highest number, so reaching it from any other tab always slides in from the
        // right.
        targetTab = 5;
        showFragment(fragment, R.id.fragmentContainer, FragmentType.FRAGMENT_USER_INFO);
    }

    /**
     * The survey opens in the same container with targetTab 2, so currentTab stays 2 and a back
     * press returns to home. The id and points travel as fragment arguments under CATEGORY_ID and
     * CATEGORY_POINT.
     */
    public void startSurvey(String surveyId, int surveyPoint) {
        Bundle bundle = new Bundle();
        bundle.putString("CATEGORY_ID", surveyId);
        bundle.putInt("CATEGORY_POINT", surveyPoint);

        SurveyFragment fragment = new SurveyFragment();
        fragment.setArguments(bundle);
        targetTab = 2;
        showFragment(fragment, R.id.fragmentContainer, FragmentType.FRAGMENT_SURVEY);
    }

    /**
     * Zeroes the stored count and removes the launcher badge each time this activity is created.
     */
    private void resetBadgeCount() {
        getUserPrefs().setNotificationCount(0);
        ShortcutBadger.removeCount(getApplicationContext());
    }

    /**
     * Sends only when a registration id, a uid and a token are all stored; if any is empty,
     * nothing is sent. The values are read once here and captured by the request, and the response
     * or error is only logged.
     */
    private void updateGcmToken() {
        UserPreferences userPrefs = JustRewardApplication.getInstance().getUserPrefs();
        final String regId = userPrefs.getRegistrationId();
        final String uid = userPrefs.getUid();
        final String token = userPrefs.getToken();

        if (TextUtils.isEmpty(regId) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            // No need to do anything
            return;
        }

        Logger.logDebug("GCM", "Update token to server!");

        // Uses the queue from RequestManager, not the one inside the application's ImageLoader.
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        NoCacheStringRequest request = new NoCacheStringRequest(Request.Method.POST,
                ApiUrls.getDeviceRegistrationUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.logDebug("GCM", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logDebug("GCM", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("token", token);
                params.put("txt-device-id", regId);
                return params;
            }
        };

        queue.add(request);

    }

    /**
     * If any one of the four permissions is not granted, the whole array is requested with request
     * code 1; when all four are granted, nothing happens.
     */
    private void requestPermissions(Activity activity) {
        int readStorage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStorage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int coarseLocation = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocation = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        if ((readStorage != PackageManager.PERMISSION_GRANTED)
                || (writeStorage != PackageManager.PERMISSION_GRANTED)
                || (coarseLocation != PackageManager.PERMISSION_GRANTED)
                || (fineLocation != PackageManager.PERMISSION_GRANTED)) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    permissions,
                    1
            );
        }
    }
}
