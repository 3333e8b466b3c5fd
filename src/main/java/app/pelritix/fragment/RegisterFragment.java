/*
 * Registration screen with two paths: a form whose fields are checked locally and posted to the
 * register endpoint, and a Facebook path. After a successful form registration the user returns to
 * the auth screen. The Facebook path runs the login UI, then a Graph "me" request that fills the
 * name, email and facebookId fields, then registerWithFacebook, which either registers and then
 * logs in or logs in at once. Those three public fields are the state handed along that chain. A
 * successful login saves the server profile to the user session and opens MainActivity.
 */
package app.pelritix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Profile;
import app.pelritix.parser.ProfileParser;
import app.pelritix.parser.ResponseParser;
import app.pelritix.ui.AuthenticateActivity;
import app.pelritix.util.DeviceIdUtil;
import app.pelritix.util.EmailValidator;
import app.pelritix.util.IntentUtil;
import app.pelritix.util.Logger;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.QueryParams;
import app.pelritix.util.RequestManager;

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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "AuthFragment";

    private EditText nameInput;
    private EditText emailInput;
    private TextView phoneText;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private Button registerButton;

    private View headerView;
    private TextView titleText;
    private ImageView backButton;

    private Button facebookButton;
    /**
     * Created in onCreateView; onActivityResult forwards the Facebook login result through it to
     * the callback registered there.
     */
    private CallbackManager callbackManager;

    /**
     * Filled by the Graph callback and read by registerWithFacebook and the login response. The
     * register form works from its own local copies instead.
     */
    public String name;
    public String email;
    public String facebookId;

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.FRAGMENT_REGISTER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before LoginManager and CallbackManager are used below, and again on every view
        // creation.
        FacebookSdk.sdkInitialize(JustRewardApplication.getInstance().getApplicationContext());
        View view = super.onCreateView(inflater, container, savedInstanceState);
        nameInput = (EditText) view.findViewById(R.id.edittext_name);
        emailInput = (EditText) view.findViewById(R.id.edittext_email);
        passwordInput = (EditText) view.findViewById(R.id.edittext_password);
        confirmPasswordInput = (EditText) view.findViewById(R.id.edittext_password_confirmation);
        phoneText = (TextView) view.findViewById(R.id.txt_phone);

        registerButton = (Button) view.findViewById(R.id.button_register);
        registerButton.setOnClickListener(this);

        // The phone number is taken from the session, not typed here; registerAccount posts this
        // text as the phone field.
        phoneText.setText(getUserSession().getRegisterPhone());

        headerView = view.findViewById(R.id.layout_header);
        titleText = (TextView) headerView.findViewById(R.id.textview_title);

        titleText.setText(getString(R.string.register).toUpperCase());

        backButton = (ImageView) headerView.findViewById(R.id.imageview_button_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        facebookButton = (Button) view.findViewById(R.id.button_facebook_login);
        facebookButton.setOnClickListener(this);
        callbackManager = CallbackManager.Factory.create();

        // Registered on the shared LoginManager each time the view is created. Results reach it
        // only when onActivityResult hands them to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                // The untyped FacebookCallback passes an Object, which on success is the
                // LoginResult.
                handleFacebookLogin((LoginResult) o);
            }

            @Override
            public void onCancel() {
                Logger.logDebug(TAG, "LoginManager onCancel");
                // A cancelled login only hides progress; no error is shown.
                showProgress(false);
            }

            @Override
            public void onError(FacebookException error) {
                Logger.logDebug(TAG, "LoginManager onError");
                showError(R.string.api_error_common);
                showProgress(false);
            }

            public void handleFacebookLogin(LoginResult loginResult) {
                // Asks the Graph API for the logged-in user's profile with the token just granted,
                // then registers from the copied id, name and email.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    facebookId = object.getString("id");
                                    name = object.getString("name");
                                    // getString throws JSONException when a key is absent, for
                                    // example no email in the profile. That ends the flow in the
                                    // catch below with a generic error.
                                    email = object.getString("email");

                                    registerWithFacebook();
                                } catch (JSONException e) {
                                    Logger.logError(TAG, e.getMessage());
                                    showError(R.string.api_error_common);
                                    showProgress(false);
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // Of these fields, the callback reads only id, name and email.
                parameters.putString("fields", "id,name,email,gender, birthday,picture");
                request.setParameters(parameters);
                // Returns at once; onCompleted runs when the Graph response arrives.
                request.executeAsync();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager is null until onCreateView has run. Without this forward, the Facebook
        // callback above never receives the login result.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_register:
                registerAccount();
                break;
            case R.id.imageview_button_left:
                // Hides the keyboard before switching screens. activityContext must be an
                // AuthenticateActivity, or the cast throws.
                hideKeyboard(getView());
                ((AuthenticateActivity) activityContext).showAuthFragment();
                break;
            case R.id.button_facebook_login:
                // Opens the Facebook login UI, whose result returns through onActivityResult.
                // Progress is not shown here; registerWithFacebook turns it on later.
                LoginManager.getInstance().logInWithReadPermissions(
                        this,
                        Arrays.asList("public_profile", "email"));
                break;
            default:
                break;
        }
    }

    private void registerAccount() {
        // Local finals shadow the name and email fields so the anonymous getParams below can
        // capture the typed values.
        final String name = nameInput.getText().toString();
        final String email = emailInput.getText().toString();
        final String phoneText = this.phoneText.getText().toString();
        final String password = passwordInput.getText().toString();
        final String rePassword = confirmPasswordInput.getText().toString();
        final String deviceId = getUserSession().getDeviceId();

        // Checks run in this order: required fields, then email format, then password match, and
        // only the first failing stage is reported. The phone is not checked. Example: with an
        // empty name and email but a password, the name and email fields are marked and the
        // password error is cleared.
        if (TextUtils.isEmpty(name)
                || TextUtils.isEmpty(email)
                || TextUtils.isEmpty(password)) {
            if (TextUtils.isEmpty(name)) {
                nameInput.setError(getString(R.string.form_text_error_required_field));
            } else {
                nameInput.setError(null);
            }
            if (TextUtils.isEmpty(password)) {
                passwordInput.setError(getString(R.string.form_text_error_required_field));
            } else {
                passwordInput.setError(null);
            }
            if (TextUtils.isEmpty(email)) {
                emailInput.setError(getString(R.string.form_text_error_required_field));
            } else {
                emailInput.setError(null);
            }
            // The general error is shown in addition to the per-field marks set above.
            showError(R.string.form_text_error_required_field);
        } else {
            nameInput.setError(null);
            passwordInput.setError(null);
            // Email format is checked only after all three required fields are present.
            if (!EmailValidator.isValidEmail(email)) {
                emailInput.setError(getString(R.string.form_text_error_invalid_email));
                showError(R.string.form_text_error_invalid_email);
            } else {
                emailInput.setError(null);
                // A mismatch shows only the general error; neither password field is marked.
                if (!password.equals(rePassword)) {
                    showError(R.string.form_text_error_invalid_password_confirmation);
                } else {
                    showProgress(true);
                    // A POST whose form body is built from getParams below.
                    NoCacheStringRequest request = new NoCacheStringRequest(
                            Request.Method.POST,
                            ApiUrls.getRegisterUrl(),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    onRegisterResponse(response);
                                }

                                public void onRegisterResponse(String response) {
                                    Logger.logDebug("RegisterFragment", "doRegister onResponse");
                                    Logger.logDebug("RegisterFragment", " " + response);
                                    // Progress is hidden before parsing, so every outcome below
                                    // leaves it off.
                                    showProgress(false);
                                    try {
                                        boolean isSuccess = ResponseParser.isSuccess(response);
                                        // Success returns the user to the auth screen to log in;
                                        // no automatic login follows a form registration.
                                        if (isSuccess) {
                                            showError(R.string.msg_signup_success);
                                            ((AuthenticateActivity) activityContext).showAuthFragment();
                                        } else {
                                            showError(R.string.api_error_register);
                                        }
                                    } catch (JSONException e) {
                                        Log.e("RegisterFragment", e.getMessage());
                                        showError(R.string.api_error_register);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Logger.logDebug("RegisterFragment", "doRegister onErrorResponse");
                                    Logger.logDebug("RegisterFragment", "VolleyError " + error.getMessage());
                                    showError(R.string.api_error_register);
                                    showProgress(false);
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("txt-name", name);
                            params.put("txt-email", email);
                            params.put("txt-password", password);
                            params.put("txt-phone-number", phoneText);
                            params.put("txt-device-id", deviceId);
                            return params;
                        }
                    };

                    // Queued on the app-wide queue; the listeners above run when the request
                    // completes.
                    RequestManager.getInstance().getRequestQueue().add(request);
                }
            }
        }
    }

    private void registerWithFacebook() {
        // Progress is turned on here for the Facebook path. Each branch below either turns it off
        // or passes on to loginWithCredentials, whose branches turn it off.
        showProgress(true);

        final String deviceId = getUserSession().getDeviceId();

        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        // A non-empty stored token skips registration and goes straight to login with the Facebook
        // email and id.
        String token = getUserSession().getToken();
        if (TextUtils.isEmpty(token)) {
            NoCacheStringRequest request = new NoCacheStringRequest(
                    Request.Method.POST,
                    ApiUrls.getRegisterUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            onEmailRegisterResponse(response);
                        }

                        public void onEmailRegisterResponse(String response) {
                            Logger.logDebug("AuthFragment", "doRegister onResponse");
                            Logger.logDebug("AuthFragment", " " + response);
                            try {
                                String msg;
                                boolean isSuccess = ResponseParser.isSuccess(response);
                                if (isSuccess) {
                                    // Saves the Facebook identity with empty token and profile
                                    // values first. On success, the login response saves again
                                    // with the server's values.
                                    getUserSession().saveUser(name, email, facebookId, "", "", "", "", false);
                                    loginWithCredentials(email, facebookId);
                                } else {
                                    msg = ResponseParser.getMessage(response);

                                    // The server's exact message for an existing email is matched,
                                    // and any other wording falls to the error branch. An existing
                                    // account is logged in with the same id-based password.
                                    if ("Email was existed!".equals(msg)) {
                                        // Email already registered, so log in directly
                                        loginWithCredentials(email, facebookId);
                                    } else {
                                        // Display message when another error happen
                                        showMessage(msg);
                                        // Logs out of Facebook, so the next button press starts a
                                        // fresh login.
                                        LoginManager.getInstance().logOut();
                                        showProgress(false);
                                    }
                                }
                            } catch (JSONException e) {
                                showError(R.string.api_error_common);
                                showProgress(false);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.logDebug("AuthFragment", error.getMessage());
                            showError(R.string.api_error_common);
                            showProgress(false);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("txt-name", name);
                    params.put("txt-email", email);
                    // The Facebook id passed through DeviceIdUtil.encryptString is sent as the
                    // password. loginWithCredentials applies the same function to the same id, so
                    // the two must stay in step.
                    params.put("txt-password", DeviceIdUtil.encryptString(facebookId));
                    params.put("txt-device-id", deviceId);
                    return params;
                }
            };

            requestQueue.add(request);
        } else {
            loginWithCredentials(email, facebookId);
        }
    }

    /**
     * Posts email and password to the login endpoint, passing the password raw; getBody applies
     * encryptString to it. A profile with a uid saves the session and opens MainActivity; anything
     * else shows a generic error.
     */
    private void loginWithCredentials(final String email, final String password) {
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        requestQueue.add(new NoCacheStringRequest(
                Request.Method.POST,
                ApiUrls.getLoginUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onLoginResponse(response);
                    }

                    public void onLoginResponse(String response) {
                        Logger.logDebug("LoginFragment", "doLogin onResponse");
                        try {
                            ProfileParser parser = new ProfileParser();
                            Profile profile = parser.parseProfile(response);

                            // A null profile or one without a uid counts as a failed login.
                            if (profile != null && !TextUtils.isEmpty(profile.getUid())) {
                                // Name and facebookId come from the fields set by the Graph
                                // callback. Token, uid, phone and PayPal email come from the
                                // server profile.
                                getUserSession().saveUser(name, RegisterFragment.this.email, facebookId, profile.getToken(), profile.getUid(), profile.getPhone(), profile.getPaypalEmail(), false);

                                showProgress(false);

                                // Opens the home screen; this fragment and its activity are not
                                // finished here.
                                Intent intent = IntentUtil.createIntent((Activity) activityContext, MainActivity.class, "OpenHomeScreenActivity");
                                startActivity(intent);
                            } else {
                                showError(R.string.api_error_common);
                                showProgress(false);
                            }
                        } catch (JSONException e) {
                            Logger.logError(TAG, e.getMessage());
                            showError(R.string.api_error_common);
                            showProgress(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logDebug("LoginFragment", "doLogin onErrorResponse");
                        Logger.logDebug("LoginFragment", "VolleyError " + error.getMessage());
                        showError(R.string.api_error_common);
                        showProgress(false);
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                QueryParams params = new QueryParams();
                params.add("txt-email", email);
                params.add("txt-password", DeviceIdUtil.encryptString(password));

                return params.encodeToBytes(getParamsEncoding());
            }

            @Override
            public String getBodyContentType() {
                // Must match the form-encoded body that getBody produces.
                return "application/x-www-form-urlencoded";
            }
        });
    }

}
