/*
 * Signs the user in with email and password, and offers a password-reset request. Both actions
 * validate the email field locally, marking each bad field with an error, before a form POST goes
 * through the shared request queue. A successful login stores the returned profile with the
 * entered credentials in the user session and opens MainActivity; the back button returns to the
 * auth fragment of the hosting AuthenticateActivity.
 */
package app.pelritix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Profile;
import app.pelritix.parser.ProfileParser;
import app.pelritix.parser.ResponseParser;
import app.pelritix.ui.AuthenticateActivity;
import app.pelritix.util.EmailValidator;
import app.pelritix.util.IntentUtil;
import app.pelritix.util.Logger;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.QueryParams;
import app.pelritix.util.RequestManager;

import com.mopub.volley.Request.Method;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

	private EditText emailField;
	private EditText passwordField;
	private Button backButton;
	private Button loginButton;
	private TextView forgotPasswordText;

	@Override
	public FragmentType getFragmentType() {
		return FragmentType.FRAGMENT_LOGIN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = super.onCreateView(inflater, container, savedInstanceState);

		emailField = (EditText) parentView.findViewById(R.id.login_email);
		passwordField = (EditText) parentView.findViewById(R.id.login_password);

		loginButton = (Button) parentView.findViewById(R.id.login_reg_button);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides any visible progress before doLogin validates, so a validation error does
				// not leave the indicator showing; doLogin shows it again only when it sends the
				// request.
				showProgress(false);
				doLogin();
			}
		});

		backButton = (Button) parentView.findViewById(R.id.login_button);
		backButton.setOnClickListener(this);

		forgotPasswordText = (TextView) parentView.findViewById(R.id.login_forget_password_text);
		forgotPasswordText.setOnClickListener(this);

		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button: {
			hideKeyboard(getView());
			// The cast requires this fragment to be hosted by AuthenticateActivity; any other host
			// throws a ClassCastException here.
			AuthenticateActivity activity = (AuthenticateActivity) activityContext;
			activity.showAuthFragment();
		}
		break;
		case R.id.login_forget_password_text:
			doForgotPassword();
			break;
		}
	}

	private void doLogin() {
		hideKeyboard(passwordField);

		final String email = this.emailField.getText().toString();
		final String password = this.passwordField.getText().toString();

		// When either field is empty, each field is marked or cleared separately, so both errors
		// can show at once, and no request is sent.
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			if (TextUtils.isEmpty(password)) {
				passwordField.setError(getString(R.string.error_login_information_not_valid));
			} else {
				passwordField.setError(null);
			}

			if (TextUtils.isEmpty(email)) {
				emailField.setError(getString(R.string.error_login_information_not_valid));
			} else {
				emailField.setError(null);
			}

			showError(R.string.error_login_information_not_valid);
			return;
		}
		passwordField.setError(null);

		// The format check runs only once both fields are non-empty.
		boolean isEmail = EmailValidator.isValidEmail(email);
		if (isEmail == false) {
			emailField.setError(getString(R.string.error_invalid_email_format));
			showError(R.string.error_invalid_email_format);
			return;
		}
		emailField.setError(null);

		showProgress(true);
		RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
		NoCacheStringRequest getTokenRequest = new NoCacheStringRequest(Method.POST, ApiUrls.getLoginUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Logger.logDebug("LoginFragment", "doLogin onResponse");
				// The response carries the session token, so only its size is logged.
				Logger.logDebug("LoginFragment", " " + (response != null ? response.length() : 0));
				showProgress(false);

				try {
					ProfileParser parser = new ProfileParser();
					Profile profile = parser.parseProfile(response);
					// A profile without a uid counts as a failed login, so the parser may return a
					// profile for a rejected attempt.
					if (profile != null && !TextUtils.isEmpty(profile.getUid())) {
						// The typed email and password are stored with the server's token and uid,
						// and the final true argument is passed unchanged to the session.
						getUserSession().saveUser(profile.getName(), email, password, profile.getToken(), profile.getUid(), profile.getPhone(), profile.getPaypalEmail(), true);
						startActivity(IntentUtil.createIntent(
                                (Activity) activityContext,
                                MainActivity.class,
                                "OpenHomeScreenActivity"));
					} else {
						showError(R.string.error_login_information_not_correct);
					}
				} catch (JSONException exception) {
					Logger.logError("LoginFragment", exception.getMessage());
					showError(R.string.error_login_information_not_correct);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.logDebug("LoginFragment", "doLogin onErrorResponse");
				Logger.logDebug("LoginFragment", "VolleyError " + error.getMessage());
				showError(R.string.error_login_information_not_correct);
				showProgress(false);
			}
		}) {
			@Override
			public byte[] getBody() {

				// The body is built by hand as a URL-encoded form in the request's parameter
				// encoding, and getBodyContentType below declares the matching type.
				QueryParams params = new QueryParams();
				params.add("txt-email", email);
				params.add("txt-password", password);
				return params.encodeToBytes(getParamsEncoding());
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded";
			}

		};
		requestQueue.add(getTokenRequest);
	}

	private void doForgotPassword() {
		final String email = this.emailField.getText().toString();

		// Only the email is needed here; the password field's error is cleared so a stale login
		// error does not remain.
		if (TextUtils.isEmpty(email)) {
			emailField.setError(getString(R.string.error_field_required));
			passwordField.setError(null);
			showError(R.string.error_field_required);
			return;
		}
		passwordField.setError(null);

		boolean isEmail = EmailValidator.isValidEmail(email);
		if (isEmail == false) {
			emailField.setError(getString(R.string.error_invalid_email_format));
			showError(R.string.error_invalid_email_format);
			return;
		}
		emailField.setError(null);

		showProgress(true);

		RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
		StringRequest forgotPasswordRequest = new NoCacheStringRequest(Method.POST, ApiUrls.getForgotPasswordUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Logger.logDebug("LoginFragment", "doLogin onResponse");
				Logger.logDebug("LoginFragment", " " + response);
				showProgress(false);

				try {
					// Whatever message the server returns is shown as it is, success or not; only
					// a parse failure shows the generic server error.
					String message = ResponseParser.getMessage(response);
					showMessage(message);
				} catch (JSONException exception) {
					Logger.logError("LoginFragment", exception.getMessage());
					showError(R.string.error_message_server_problem);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.logDebug("LoginFragment", "doLogin onErrorResponse");
				Logger.logDebug("LoginFragment", "VolleyError " + error.getMessage());
				showError(R.string.error_message_server_problem);
				showProgress(false);
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("txt-email", email);
				return params;
			}

		};
		requestQueue.add(forgotPasswordRequest);
	}

}
