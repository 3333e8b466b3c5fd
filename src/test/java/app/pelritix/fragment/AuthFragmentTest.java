/*
 * Runs the auth screen of AuthenticateActivity against the survey server, with the Facebook and
 * Digits test hooks supplying the account or phone. Outcomes are read from the next started
 * activity, the saved user preferences, dialogs and toasts, and for Facebook sign-ups from direct
 * logins on the server. Steps that need a server reply wait with waitFor rather than a single
 * looper idle.
 */
package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.ui.AuthenticateActivity;
import app.pelritix.util.DeviceIdUtil;
import app.pelritix.util.UserPreferences;

import com.digits.sdk.android.Digits;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The auth screen (current_menu 1) and its email, phone and Facebook buttons. */
public class AuthFragmentTest extends ServerTestBase {

    /**
     * Set by openAuth; each test opens its own screen.
     */
    private AuthenticateActivity activity;

    /**
     * Clears both sign-in hooks after each test, so a later test starts with no account and no
     * verified phone.
     */
    @After
    public void resetSignIns() {
        LoginManager.setTestAccount(null, null, null);
        Digits.setTestPhoneNumber(null);
    }

    @Test
    public void authScreenShowsServerTextAndEmailButtonOpensLogin() {
        openAuth();
        TextView text = activity.findViewById(R.id.txt_screen);
        // The screen text comes from the server, so the test waits for it rather than idling once.
        waitFor(() -> text.getText().toString().contains("Sign in to start earning rewards."));

        activity.findViewById(R.id.button_login_gmail).performClick();
        idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof LoginFragment);
        assertTrue(activity.findViewById(R.id.login_email).isShown());
    }

    @Test
    public void phoneSignInOpensRegisterWithThatPhone() {
        // Set before the click so the phone button finds a verified number.
        Digits.setTestPhoneNumber("+15550199");
        openAuth();
        activity.findViewById(R.id.button_login_phone).performClick();
        idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("current_menu", 0));
        // Building the started intent into a second activity shows the register form (menu 3)
        // receiving the phone.
        AuthenticateActivity register = Robolectric.buildActivity(AuthenticateActivity.class, next).setup().get();
        assertEquals("+15550199", ((TextView) register.findViewById(R.id.txt_phone)).getText().toString());
    }

    @Test
    public void facebookRegistersNewAccountThenLogsInWhenEmailExists() throws Exception {
        LoginManager.setTestAccount("fb-77", "Fay Book", "fay@example.com");
        String uid = facebookToHome();
        UserPreferences prefs = userPreferences();
        // A uid other than the seed user's "1" means a new account was created.
        assertNotEquals("1", uid);
        assertEquals("fay@example.com", prefs.getEmail());
        assertEquals(false, prefs.isNormalLogin());
        // The server holds the new account, its password the MD5 of the Facebook id.
        JSONObject login = callServer("login",
                "txt-email=fay@example.com&txt-password=" + DeviceIdUtil.encryptString("fb-77"));
        assertEquals(uid, login.getString("uid"));
        assertEquals("Fay Book", login.getString("name"));

        // Signed out, the same Facebook account logs in to that account: "Email was existed!".
        prefs.clearAll(activity);
        // The second sign-in must land on the same uid, not on a second new account.
        assertEquals(uid, facebookToHome());
    }

    @Test
    public void signInFailuresStayOnAuthScreen() throws Exception {
        // No test phone is set here, so verification fails at once and the error dialog shows
        // without waiting.
        openAuth();
        // No phone verified.
        activity.findViewById(R.id.button_login_phone).performClick();
        idleMainLooper();
        assertEquals(activity.getString(R.string.error_sms_verification), takeDialogMessage());

        // Facebook login cancelled: nothing happens.
        activity.findViewById(R.id.button_login_facebook).performClick();
        idleMainLooper();
        // The earlier dialog was closed by takeDialogMessage, so any dialog still showing would
        // have come from the cancelled login.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A Facebook account that shares no email.
        LoginManager.setTestAccount("fb-1", "No Mail", null);
        activity.findViewById(R.id.button_login_facebook).performClick();
        idleMainLooper();
        assertEquals(activity.getString(R.string.error_when_processing_facebook_info), takeDialogMessage());

        // The email is taken by an email account: registration refused, login answers 401.
        LoginManager.setTestAccount("fb-2", "Other", EMAIL);
        activity.findViewById(R.id.button_login_facebook).performClick();
        waitFor(ServerTestBase::dialogShowing);
        assertEquals(activity.getString(R.string.error_when_processing_facebook_info), takeDialogMessage());

        // Any other refusal is shown as the server words it.
        LoginManager.setTestAccount("fb-3", "", "blank@example.com");
        activity.findViewById(R.id.button_login_facebook).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Name, email and password are required!", ShadowToast.getTextOfLatestToast());

        // None of the failures above started a screen or saved a token.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals("", userPreferences().getToken());

        // The email exists and the login is refused in the reply body.
        answerEveryRequestWith("{\"success\":false,\"message\":\"Email was existed!\"}");
        activity.findViewById(R.id.button_login_facebook).performClick();
        waitFor(ServerTestBase::dialogShowing);
        assertEquals(activity.getString(R.string.error_when_processing_facebook_info), takeDialogMessage());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // No uid was saved, so the refused login left no user behind.
        assertEquals("", userPreferences().getUid());
    }

    private void openAuth() {
        activity = openAuthenticateActivity(1);
    }

    /** Opens the auth screen, signs in with Facebook, checks home opens and returns the saved uid. */
    private String facebookToHome() {
        openAuth();
        activity.findViewById(R.id.button_login_facebook).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The home screen is opened with this intent action.
        assertEquals("OpenHomeScreenActivity", assertNextStarted(activity, MainActivity.class).getAction());
        assertTrue(!userPreferences().getToken().isEmpty());
        return userPreferences().getUid();
    }
}
