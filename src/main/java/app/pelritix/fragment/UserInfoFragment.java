/*
 * Shows the account screen. For a normal login, name and email come from stored preferences;
 * otherwise they come from a Facebook Graph request. The PayPal address and two switches are read
 * from and written back to UserPreferences. Listeners are attached only after the stored values
 * are put into the views, so restoring them causes no writes, and the PayPal field is saved when
 * it loses focus after a change. Logout clears the stored user, ends any Facebook session for a
 * non-normal login and restarts at AuthenticateActivity.
 */
package app.pelritix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.R;
import app.pelritix.ui.AuthenticateActivity;
import app.pelritix.util.NetworkCircleImageView;
import app.pelritix.util.UserPreferences;
import app.pelritix.util.Logger;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.kyleduo.switchbutton.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to show User information
 */
public class UserInfoFragment extends BaseFragment {
    private TextView titleView;
    private TextView nameView;
    private TextView emailView;
    private EditText paypalEdit;
    private SwitchButton rewardSwitch;
    private SwitchButton promoSwitch;
    private NetworkCircleImageView avatarView;
    private ImageView placeholderView;
    private ViewGroup loadingContainer;
    private Button logoutButton;
    private View contentView;

    // Data variables
    private boolean pushEnabled;
    private boolean promoEnabled;
    private String paypalEmail;
    private String userId;
    private String pictureUrl;
    private String userName;
    private String userEmail;

    /**
     * Set by any text change after the watcher is attached, and cleared once the value is saved on
     * focus loss.
     */
    private boolean paypalEdited;

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.FRAGMENT_USER_INFO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The SDK is initialised before AccessToken and GraphRequest are used below.
        FacebookSdk.sdkInitialize(JustRewardApplication.getInstance().getApplicationContext());

        contentView = rootView.findViewById(R.id.layout_content);
        titleView = (TextView) contentView.findViewById(R.id.txt_title);
        // toUpperCase without a locale uses the device's default locale.
        titleView.setText(getString(R.string.screen_account_info).toUpperCase());

        nameView = (TextView) rootView.findViewById(R.id.txt_name);
        emailView = (TextView) rootView.findViewById(R.id.txt_email);
        paypalEdit = (EditText) rootView.findViewById(R.id.edit_phone);
        promoSwitch = (SwitchButton) rootView.findViewById(R.id.switch_promo);
        rewardSwitch = (SwitchButton) rootView.findViewById(R.id.switch_reward);
        avatarView = (NetworkCircleImageView) rootView.findViewById(R.id.image_avatar);
        placeholderView = (ImageView) rootView.findViewById(R.id.image_avata_placeholder);

        loadingContainer = (ViewGroup) rootView.findViewById(R.id.layout_loading_container);
        logoutButton = (Button) rootView.findViewById(R.id.button_logout);
        // Logout signs out of Facebook only for non-normal logins that still hold an access token,
        // clears all stored user data, then starts AuthenticateActivity and finishes this activity
        // so Back cannot return to it.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout social network
                if (!getUserSession().isNormalLogin() && AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                // Clear current user data
                getUserSession().clearAll(getActivity());
                // Restart app
                Intent intent = new Intent(getActivity(), AuthenticateActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        UserPreferences prefs = getUserSession();
        // A normal login has no Facebook profile, so the placeholder replaces the network avatar
        // and the stored name and email appear at once.
        if (prefs.isNormalLogin()) {
            placeholderView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            userName = prefs.getName();
            userEmail = prefs.getEmail();
            nameView.setText(userName);
            emailView.setText(userEmail);
        } else {
            placeholderView.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            // Name and email stay empty until the asynchronous Graph request completes.
            loadFacebookProfile();
        }
        paypalEmail = prefs.getPaypal();
        pushEnabled = prefs.isEnableNotification();
        // promoEnabled reads the location preference and pushEnabled the notification preference;
        // the switch listeners below write back to the same settings.
        promoEnabled = prefs.isEnableLocation();

        paypalEdit.setText(paypalEmail);
        // setChecked runs before the listeners exist, so restoring the stored state does not write
        // it back.
        rewardSwitch.setChecked(pushEnabled);
        promoSwitch.setChecked(promoEnabled);

        rewardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written to preferences immediately.
                getUserSession().setEnableNotification(isChecked);
            }
        });
        promoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getUserSession().setEnableLocation(isChecked);
            }
        });
        paypalEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Saves only when focus leaves after an edit: typing and then tapping another
                // field saves once, while focusing and leaving without typing saves nothing.
                if (!hasFocus && paypalEdited) {
                    getUserSession().setPaypal(paypalEdit.getText().toString());
                    paypalEdited = false;
                }
            }
        });
        // Added after paypalEdit.setText, so the stored value placed in the field does not mark it
        // as edited.
        paypalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                paypalEdited = true;
            }
        });

        // The loading container is hidden at once; Facebook loading shows through the host's
        // progress indicator instead.
        loadingContainer.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Without a current access token this does nothing, leaving name, email and avatar unset and
     * progress untouched.
     */
    private void loadFacebookProfile() {
        if (AccessToken.getCurrentAccessToken() != null) {
            showProgress(true);
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            if (object != null) {
                                try {
                                    userId = object.getString("id");
                                    // The avatar URL is built from the user id and requests a 200
                                    // by 200 image.
                                    pictureUrl = "https://graph.facebook.com/" + userId + "/picture?type=large&redirect=true&width=200&height=200";
                                    userName = object.getString("name");
                                    // optString returns an empty string for a missing email, while
                                    // a missing id or name throws and shows an error dialog.
                                    userEmail = object.optString("email");
                                } catch (JSONException e) {
                                    Logger.logError("AccountFragment", e.getMessage());
                                    showError(R.string.error_when_get_user);
                                }

                                Logger.logDebug("AccountFragment", "Image " + pictureUrl);

                                // The views below are updated even when parsing failed, using
                                // whatever the fields hold at that point.
                                avatarView.setImageUrl(pictureUrl, JustRewardApplication.getInstance().getImageLoader());
                                avatarView.setErrorImageResId(R.drawable.ic_person_avatar_default);
                                nameView.setText(userName);
                                emailView.setText(userEmail);
                            } else {
                                showError(R.string.error_when_get_user);
                            }
                            // Progress is hidden on every completion path, whether or not the user
                            // was read.
                            showProgress(false);
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,gender,birthday,picture");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }
}
