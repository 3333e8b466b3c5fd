/*
 * Hosts the sign-in flow, swapping among three fragments identified by a menu state (1 for the
 * auth fragment, 2 for login, 3 for register) and picking transition animations from how that
 * state changes. The starting fragment comes from the "current_menu" intent extra in both onCreate
 * and onNewIntent. Whenever the network reports connected, any stored email and password are
 * posted to the login URL through the shared request queue. A response whose parsed profile has a
 * non-empty uid saves the user and replaces this activity with MainActivity. Back returns from
 * login or register to the auth fragment; otherwise a second press within five seconds is needed
 * to exit.
 */
package app.pelritix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import app.pelritix.BaseActivity;
import app.pelritix.MainActivity;
import app.pelritix.api.ApiUrls;
import app.pelritix.fragment.AuthFragment;
import app.pelritix.fragment.BaseFragment;
import app.pelritix.fragment.LoginFragment;
import app.pelritix.fragment.RegisterFragment;
import app.pelritix.parser.ProfileParser;
import app.pelritix.data.Profile;
import app.pelritix.util.DeviceIdUtil;
import app.pelritix.util.Logger;
import app.pelritix.util.NetworkStateMonitor;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.QueryParams;
import app.pelritix.util.RequestManager;

import app.pelritix.R;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;

import org.json.JSONException;

public class AuthenticateActivity extends BaseActivity {
    private ProgressBar progressBar;
    /**
     * Menu state currently on screen (1 auth, 2 login, 3 register); lastMenuState holds the one
     * just requested by a show method, and setFragmentTransition compares the two.
     */
    private int menuState;
    private int lastMenuState;
    private Handler handler;
    /**
     * Set by the first back press on the auth fragment; a second press while it is true finishes
     * the activity, and exitResetTask clears it after five seconds.
     */
    private boolean exitPending;
    private Runnable exitResetTask = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
        }
    };

    @Override
    public Screen getScreen() {
        return Screen.AuthenticationActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        final Intent intent = getIntent();
        handleIntent(intent);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void setFragmentTransition(FragmentTransaction t) {
        // Moving to a lower state (for example from 3, register, back to 1, auth) picks one
        // animation pair, a higher state another, and an unchanged state a third; the comparison
        // uses the lastMenuState set by the show method just before.
        if (menuState < lastMenuState) {
            t.setCustomAnimations(2131034122, 2131034124);
        } else if (menuState > lastMenuState) {
            t.setCustomAnimations(2131034123, 2131034125);
        } else {
            t.setCustomAnimations(2131034128, 2131034129);
        }
        // Records the requested state as current so the next transition compares against it.
        menuState = lastMenuState;
    }

    @Override
    public void onBackPressed() {
        // On login or register, back returns to the auth fragment instead of counting toward exit.
        if (menuState == 2 || menuState == 3) {
            showAuthFragment();
        } else {
            if (exitPending) {
                // Second press within the window: the pending reset is removed so it cannot run
                // after finish.
                getHandler().removeCallbacks(exitResetTask);
                finish();
            } else {
                exitPending = true;
                showToast(2131230918);
                // After 5000 ms the reset clears exitPending, so a press at 6 s counts as a first
                // press again and shows the toast once more.
                getHandler().postDelayed(exitResetTask, 5000);
            }
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkStateMonitor monitor) {
        super.onNetworkStateChanged(monitor);
        // Only a connected state triggers the stored-credential login; disconnect events do
        // nothing here.
        if (monitor.isConnected()) {
            attemptSavedLogin();
        }
    }

    private void handleIntent(Intent intent) {
        // A missing extra yields -1, which falls to the auth fragment with both states set to 1,
        // so its transition uses the unchanged-state animations.
        this.menuState = intent.getIntExtra("current_menu", -1);
        if (menuState < 0) {
            menuState = 1;
            lastMenuState = 1;
            showAuthFragment();
        } else {
            // Equal states here mean the first fragment also gets the unchanged-state animations;
            // a value of 0 or above 3 matches no case, leaving no fragment shown.
            lastMenuState = menuState;
            switch (menuState) {
                case 1:
                    showAuthFragment();
                    break;
                case 2:
                    showLoginFragment();
                    break;
                case 3:
                    showRegisterFragment();
                    break;
            }
        }
    }

    /**
     * Created lazily on first use and bound to the calling thread's looper, which for
     * onBackPressed is the main thread.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Each show method sets lastMenuState before showFragment, so the transition logic sees the
     * target state; all three place their fragment in the same container id.
     */
    public void showAuthFragment() {
        AuthFragment fragment = new AuthFragment();
        lastMenuState = 1;
        showFragment(fragment, 2131624112, BaseFragment.FragmentType.FRAGMENT_AUTH);
    }

    public void showLoginFragment() {
        LoginFragment fragment = new LoginFragment();
        lastMenuState = 2;
        showFragment(fragment, 2131624112, BaseFragment.FragmentType.FRAGMENT_LOGIN);
    }

    public void showRegisterFragment() {
        RegisterFragment fragment = new RegisterFragment();
        lastMenuState = 3;
        showFragment(fragment, 2131624112, BaseFragment.FragmentType.FRAGMENT_REGISTER);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Attempt to login the user with saved credentials
     */
    private void attemptSavedLogin() {
        final String email = getUserPrefs().getEmail();
        final String password = getUserPrefs().getPassword();

        // Both values must be non-empty; otherwise no request is made and the progress bar is left
        // as it is.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            // isNormalLogin decides whether the stored password is sent as is or passed through
            // DeviceIdUtil.encryptString in the request body.
            final boolean isNormalLogin = getUserPrefs().isNormalLogin();
            setProgressVisible(true);
            doLogin(email, password, isNormalLogin);
        }
    }

    /**
     * Perform a login with email and password.
     */
    private void doLogin(final String email, final String password, final boolean appLogin) {

        final RequestManager volleyManager = RequestManager.getInstance();
        final RequestQueue requestQueue = volleyManager.getRequestQueue();
        final String postLoginUrl = ApiUrls.getLoginUrl();

        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.logDebug("AuthenticateActivity", "doLogin onResponse");
                Logger.logDebug("AuthenticateActivity", " " + response);

                // Hidden before parsing, so it is cleared whether or not the profile is accepted.
                setProgressVisible(false);
                try {
                    final ProfileParser profileParser = new ProfileParser();
                    final Profile profile = profileParser.parseProfile(response);
                    // A null profile or empty uid is treated as a failed login: nothing is saved
                    // and the user stays on this screen with no message.
                    if (profile != null && !TextUtils.isEmpty(profile.getUid())) {
                        showToast(2131231007);

                        // The user has login, hence we move to the main activity
                        getUserPrefs().saveUser(profile.getName(), email, password, profile.getToken(),
                                        profile.getUid(), profile.getPhone(), profile.getPaypalEmail(),
                                        appLogin
                        );

                        // Only on success does the flow leave: MainActivity starts and this
                        // activity finishes, removing it from the back stack.
                        final Intent intent = new Intent(AuthenticateActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    Logger.logDebug("AuthenticateActivity", "doLogin onErrorResponse");
                    Logger.logDebug("AuthenticateActivity", "VolleyError " + e.getMessage());
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logDebug("AuthenticateActivity", "doLogin onErrorResponse");
                Logger.logDebug("AuthenticateActivity", "VolleyError " + error.getMessage());
                // Network or server errors only log and hide the progress bar.
                setProgressVisible(false);
            }
        };

        final NoCacheStringRequest request = new NoCacheStringRequest(Request.Method.POST, postLoginUrl,
                listener, errorListener) {
                    @Override
                    public byte[] getBody() {
                        // Built when the queue sends the request, as form fields encoded with the
                        // request's parameter encoding.
                        final QueryParams qp = new QueryParams();
                        qp.add("txt-email", email);
                        // appLogin true sends the stored password unchanged; false sends it
                        // through DeviceIdUtil.encryptString.
                        qp.add("txt-password", appLogin ? password : DeviceIdUtil.encryptString(password));
                        return qp.encodeToBytes(getParamsEncoding());
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/x-www-form-urlencoded";
                    }
        };

        // The callbacks above run later, when the queue delivers the result.
        requestQueue.add(request);
    }

}
