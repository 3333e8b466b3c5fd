/*
 * Drives the sign-in screen, which offers three routes: one button asks the host
 * AuthenticateActivity to show its login fragment, a phone button clicks the Digits button, and a
 * third button starts a Facebook login. A Facebook login fills facebookId, name and email from a
 * Graph "me" request. registerUser then posts a registration, which it skips when a token is
 * already stored, and loginUser posts the credentials, stores the returned profile and opens
 * MainActivity. Facebook results arrive only through onActivityResult, which forwards them to the
 * CallbackManager built in onActivityCreated. Separately, loadScreenText fetches server-defined
 * screen texts into the text view when the view is created.
 */
package app.pelritix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Screen;
import app.pelritix.data.Profile;
import app.pelritix.parser.ProfileParser;
import app.pelritix.parser.ResponseParser;
import app.pelritix.parser.ScreenParser;
import app.pelritix.ui.AuthenticateActivity;
import app.pelritix.util.DeviceIdUtil;
import app.pelritix.util.HtmlUtil;
import app.pelritix.util.IntentUtil;
import app.pelritix.util.Logger;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.QueryParams;
import app.pelritix.util.RequestManager;
import app.pelritix.util.UserPreferences;

import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to show Authenticate screen: Login, Register, etc
 */
public class AuthFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound to the button_login_gmail view; its click opens the host's login fragment rather than
     * starting any network call here.
     */
    private Button loginButton;
    private Button phoneButton;
    private Button facebookButton;
    private DigitsAuthButton digitsButton;
    private TextView screenTextView;

    /**
     * Created in onActivityCreated and null until then, which is why onActivityResult checks it
     * before forwarding.
     */
    private CallbackManager callbackManager;

    /**
     * facebookId, name and email are filled by the Graph callback and read later by registerUser,
     * its request params and loginUser; they stay null before a Facebook login completes.
     */
    public String facebookId;

    public String email;
    public String name;

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.FRAGMENT_AUTH;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The Facebook SDK is initialised on every view creation, before onActivityCreated
        // registers the LoginManager callback that relies on it.
        FacebookSdk.sdkInitialize(JustRewardApplication.getInstance().getApplicationContext());
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        loginButton = (Button) rootView.findViewById(R.id.button_login_gmail);
        phoneButton = (Button) rootView.findViewById(R.id.button_login_phone);
        facebookButton = (Button) rootView.findViewById(R.id.button_login_facebook);
        screenTextView = (TextView) rootView.findViewById(R.id.txt_screen);
        digitsButton = (DigitsAuthButton) rootView.findViewById(R.id.button_digits);

        // Only these three buttons route to onClick; the Digits button reports through the
        // AuthCallback set in onActivityCreated.
        loginButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        // Starts an asynchronous fetch; the text view changes later only if the response contains
        // the wanted screen.
        loadScreenText();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Digit callback
        AuthCallback callback = new AuthCallback() {
            @Override
            public void success(DigitsSession session, String phoneNumber) {
                Logger.logError("DigitsAuth", "Digits Success");
                UserPreferences prefs = getUserSession();
                // The verified number is kept in preferences and AuthenticateActivity is reopened
                // with a current_menu extra of 3.
                prefs.setRegisterPhone(session.getPhoneNumber());
                Intent intent = new Intent(getActivity(), AuthenticateActivity.class);
                intent.putExtra("current_menu", 3);
                startActivity(intent);
            }

            @Override
            public void failure(DigitsException exception) {
                Logger.logError("DigitsAuth", "Digits fail " + exception.getMessage());
                // showError with a resource id shows a dialog through BaseFragment, not a toast.
                showError(R.string.error_sms_verification);
            }
        };
        // Runs on every activity creation, so a session left by an earlier verification is dropped
        // before the button is wired.
        Digits.getSessionManager().clearActiveSession();
        digitsButton.setCallback(callback);
        digitsButton.setAuthTheme(R.style.AppTheme);

        // Facebook callback
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A successful login is not enough on its own: the Graph request must
                        // still supply id, name and email before registration starts.
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only hides progress; no error is shown to the user.
                        Logger.logDebug("AuthFragment", "LoginManager onCancel");
                        showProgress(false);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.logDebug("AuthFragment", "LoginManager onError");
                        Logger.printIfDebug(exception);
                        showError(R.string.error_when_processing_facebook_info);
                        showProgress(false);
                    }

                    public void handleLoginResult(LoginResult result) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                result.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        // A null object means the Graph request returned no user;
                                        // the user sees an error dialog and progress is hidden.
                                        if (object == null) {
                                            showError(R.string.error_when_processing_facebook_info);
                                            showProgress(false);
                                            return;
                                        }
                                        try {
                                            facebookId = object.getString("id");
                                            name = object.getString("name");
                                            // getString throws JSONException when a field is
                                            // absent, so a profile without an email lands in the
                                            // catch block and registerUser never runs.
                                            email = object.getString("email");

                                            // Called from the Graph callback; registerUser shows
                                            // progress itself before sending its request.
                                            registerUser();
                                        } catch (JSONException e) {
                                            Logger.logError("AuthFragment", e.getMessage());
                                            Logger.printIfDebug(e);
                                            showError(R.string.error_when_processing_facebook_info);
                                            showProgress(false);
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Fields must be requested explicitly; the callback reads id, name and
                        // email from this list.
                        parameters.putString("fields", "id,name,email,gender, birthday,picture");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager is null if a result arrives before onActivityCreated has run.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login_gmail:
                ((AuthenticateActivity) activityContext).showLoginFragment();
                break;
            case R.id.button_login_phone:
                // Reuses the Digits button's own click handling, so the phone flow ends in the
                // AuthCallback above.
                digitsButton.performClick();
                break;
            case R.id.button_login_facebook:
                // Facebook -> Register
                LoginManager.getInstance().logInWithReadPermissions(this,
                        Arrays.asList("public_profile", "email"));
                break;
            default:
                break;
        }
    }


    /**
     * Register user to server
     */
    private void registerUser() {
        // Progress stays visible until loginUser opens MainActivity or one of the error paths
        // below hides it.
        showProgress(true);
        // Read now and captured by getParams, which Volley calls later when it builds the request
        // body.
        final String deviceId = getUserSession().getRegistrationId();
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        // If not registered, try register first
        if (TextUtils.isEmpty(getUserSession().getToken())) {
            NoCacheStringRequest request = new NoCacheStringRequest(Request.Method.POST,
                    ApiUrls.getRegisterUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleRegisterResponse(response);
                }

                public void handleRegisterResponse(String response) {
                    Logger.logDebug("AuthFragment", "doRegister onResponse");
                    Logger.logDebug("AuthFragment", " " + response);
                    try {
                        if (ResponseParser.isSuccess(response)) {
                            // Saves name, email and Facebook id with an empty token, uid, phone
                            // and PayPal address; loginUser overwrites these with server values on
                            // success.
                            getUserSession().saveUser(name, email, facebookId, "",
                                    "", "", "", false);
                            loginUser(email, facebookId);
                        } else {
                            String errorMsg = ResponseParser.getMessage(response);
                            // The server rejects an existing email with this exact message; that
                            // case is treated as an existing account and logged in with the same
                            // derived password.
                            if ("Email was existed!".equals(errorMsg)) {
                                loginUser(email, facebookId);
                            } else {
                                // Any other server message is shown as a toast, and Facebook is
                                // logged out so the next tap starts a fresh Facebook login.
                                showError(errorMsg);
                                LoginManager.getInstance().logOut();
                                showProgress(false);
                            }
                        }
                    } catch (JSONException e) {
                        showError(R.string.error_when_processing_facebook_info);
                        showProgress(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.logDebug("AuthFragment", error.getMessage());
                    showError(R.string.error_when_processing_facebook_info);
                    showProgress(false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("txt-name", name);
                    map.put("txt-email", email);
                    // The password sent is the encrypted Facebook id; loginUser encrypts the same
                    // id, so both requests must keep the same derivation or login fails after
                    // registration.
                    map.put("txt-password", DeviceIdUtil.encryptString(facebookId));
                    map.put("txt-device-id", deviceId);
                    return map;
                }
            };
            requestQueue.add(request);
        } else {
            // Token exists => Login
            loginUser(email, facebookId);
        }
    }

    /**
     * Title: loginUser
     * Description: login user, get token
     */
    private void loginUser(final String userEmail, final String userPassword) {
        // Both callers pass email and facebookId, so userPassword is the raw Facebook id that
        // getBody encrypts.
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        NoCacheStringRequest request = new NoCacheStringRequest(Request.Method.POST,
                ApiUrls.getLoginUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleLoginResponse(response);
            }

            public void handleLoginResponse(String response) {
                Logger.logDebug("LoginFragment", "doLogin onResponse");
                try {
                    ProfileParser parser = new ProfileParser();
                    Profile profile = parser.parseProfile(response);
                    // A parsed profile counts as a login only with a non-empty uid; the stored
                    // user then combines the local name, email and Facebook id with the server's
                    // token, uid, phone and PayPal address.
                    if (profile != null && !TextUtils.isEmpty(profile.getUid())) {
                        // Store user details
                        getUserSession().saveUser(name, email, facebookId,
                                profile.getToken(), profile.getUid(),
                                profile.getPhone(), profile.getPaypalEmail(), false);
                        showProgress(false);
                        // activityContext is cast to Activity here; it is set in
                        // BaseFragment.onAttach.
                        startActivity(IntentUtil.createIntent((Activity) activityContext,
                                MainActivity.class, "OpenHomeScreenActivity"));
                    } else {
                        showError(R.string.error_when_processing_facebook_info);
                        showProgress(false);
                    }
                } catch (JSONException e) {
                    Logger.logError("AuthFragment", e.getMessage());
                    showError(R.string.error_when_processing_facebook_info);
                    showProgress(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logDebug("LoginFragment", "doLogin onErrorResponse");
                Logger.logDebug("LoginFragment", "VolleyError " + error.getMessage());
                showError(R.string.error_when_processing_facebook_info);
                showProgress(false);
            }
        }) {
            @Override
            public byte[] getBody() {
                // The body is built by hand as URL-encoded form pairs rather than through
                // getParams, and getBodyContentType below must match that encoding.
                QueryParams params = new QueryParams();
                params.add("txt-email", userEmail);
                params.add("txt-password", DeviceIdUtil.encryptString(userPassword));
                return params.encodeToBytes(getParamsEncoding());
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }

        };
        requestQueue.add(request);
    }

    /**
     * Title: loadScreenText
     * Description: get screen text
     */
    private void loadScreenText() {
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        NoCacheStringRequest request = new NoCacheStringRequest(Request.Method.GET,
                ApiUrls.getScreenUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleScreenTextResponse(response);
            }

            public void handleScreenTextResponse(String response) {
                Logger.logDebug("AuthFragment", "getScreenText onResponse");
                Logger.logDebug("AuthFragment", " " + response);
                // An empty response leaves the layout's text in place; parse failures and network
                // errors do the same and are only logged.
                if (!TextUtils.isEmpty(response)) {
                    ScreenParser parser = new ScreenParser();
                    try {
                        List<Screen> screens = parser.parseScreens(response);
                        for (Screen screen : screens) {
                            // Only the first screen whose number is 2 is used; the break skips any
                            // later match.
                            if (screen.getScreenNumber() == 2) {
                                screenTextView.setText(HtmlUtil.toPlainText(screen.getDescription()));
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.logError("AuthFragment", e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logDebug("AuthFragment", "onErrorResponse");
                Logger.logDebug("AuthFragment", "VolleyError " + error.getMessage());
            }
        });

        requestQueue.add(request);
    }
}
