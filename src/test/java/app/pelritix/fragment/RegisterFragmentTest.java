/*
 * Exercises the register screen of AuthenticateActivity: the form's local checks, a real sign-up
 * against the test server, and the Facebook button, whose account comes from
 * LoginManager.setTestAccount. A successful sign-up is verified afterwards by logging in through
 * callServer, which shows what the server stored, including the phone saved in UserPreferences
 * beforehand. On the Facebook path the later login succeeds with the Facebook id passed through
 * DeviceIdUtil.encryptString as the password, and MainActivity is opened. Its failures end in a
 * dialog with no activity started. The Facebook test account is cleared after each test so it does
 * not carry into the next.
 */
package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.ui.AuthenticateActivity;
import app.pelritix.util.DeviceIdUtil;
import app.pelritix.util.UserPreferences;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The register screen (current_menu 3). */
public class RegisterFragmentTest extends ServerTestBase {

    private AuthenticateActivity activity;

    @After
    public void resetFacebook() {
        LoginManager.setTestAccount(null, null, null);
    }

    @Test
    public void registerCreatesAccountAndReturnsToAuthScreen() throws Exception {
        // The phone verified on the auth screen.
        userPreferences().setRegisterPhone("+15550199");
        openRegister();
        register("Nina New", "nina@example.com", "pass1234", "pass1234");
        waitFor(ServerTestBase::dialogShowing);

        assertEquals(activity.getString(R.string.msg_signup_success), takeDialogMessage());
        // After sign-up the container holds AuthFragment again instead of the register form.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof AuthFragment);
        // Logging in with the new credentials proves the account exists and returns the stored
        // name and phone.
        JSONObject login = callServer("login", "txt-email=nina@example.com&txt-password=pass1234");
        assertEquals("Nina New", login.getString("name"));
        assertEquals("+15550199", login.getString("phone"));
    }

    @Test
    public void registerFormChecksAndTakenEmail() {
        openRegister();
        // All four fields empty: one dialog with the required-field text, and the same error on
        // name, email and password.
        register("", "", "", "");
        String required = activity.getString(R.string.form_text_error_required_field);
        assertEquals(required, takeDialogMessage());
        assertEquals(required, field(R.id.edittext_name).getError());
        assertEquals(required, field(R.id.edittext_email).getError());
        assertEquals(required, field(R.id.edittext_password).getError());

        // Only the email is missing now, so the name and password errors left by the last attempt
        // are cleared.
        register("Nina", "", "pass1234", "pass1234");
        assertEquals(required, takeDialogMessage());
        assertNull(field(R.id.edittext_name).getError());
        assertNull(field(R.id.edittext_password).getError());

        // "nina@" has nothing after the at sign and fails the email format check before any
        // request is made.
        register("Nina", "nina@", "pass1234", "pass1234");
        assertEquals(activity.getString(R.string.form_text_error_invalid_email), takeDialogMessage());
        assertEquals(activity.getString(R.string.form_text_error_invalid_email), field(R.id.edittext_email).getError());

        // A mismatched confirmation is reported in the dialog, and the email, now valid, loses its
        // error.
        register("Nina", "nina@example.com", "pass1234", "pass4321");
        assertEquals(activity.getString(R.string.form_text_error_invalid_password_confirmation), takeDialogMessage());
        assertNull(field(R.id.edittext_email).getError());

        // The server answers "Email was existed!"; the form stays.
        register("Nina", EMAIL, "pass1234", "pass1234");
        waitFor(ServerTestBase::dialogShowing);
        // Here the app shows its own register error text rather than the server's words, unlike
        // the Facebook refusals below.
        assertEquals(activity.getString(R.string.api_error_register), takeDialogMessage());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof RegisterFragment);
    }

    @Test
    public void facebookButtonRegistersAndOpensHome() throws Exception {
        LoginManager.setTestAccount("fb-88", "Finn Book", "finn@example.com");
        openRegister();
        activity.findViewById(R.id.button_facebook_login).performClick();
        // Registration and login run over the network, so the test waits until MainActivity's
        // start is recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertNextStarted(activity, MainActivity.class);
        UserPreferences prefs = userPreferences();
        // The login only succeeds if the account was registered with the Facebook id run through
        // DeviceIdUtil.encryptString as its password.
        JSONObject login = callServer("login",
                "txt-email=finn@example.com&txt-password=" + DeviceIdUtil.encryptString("fb-88"));
        // The uid and token saved on the device match what the server hands out for that account.
        assertEquals(login.getString("uid"), prefs.getUid());
        assertEquals(login.getString("token"), prefs.getToken());
        assertEquals("Finn Book", prefs.getName());
    }

    @Test
    public void facebookFailuresShowError() throws Exception {
        openRegister();
        // An account without an email.
        LoginManager.setTestAccount("fb-1", "No Mail", null);
        activity.findViewById(R.id.button_facebook_login).performClick();
        // An account with no email fails without a request, so idling the main looper is enough
        // before reading the dialog.
        idleMainLooper();
        assertEquals(activity.getString(R.string.api_error_common), takeDialogMessage());

        // Another refusal is shown in the server's words.
        LoginManager.setTestAccount("fb-3", "", "blank@example.com");
        activity.findViewById(R.id.button_facebook_login).performClick();
        waitFor(ServerTestBase::dialogShowing);
        assertEquals("Name, email and password are required!", takeDialogMessage());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The email exists and the login is refused in the reply body.
        answerEveryRequestWith("{\"success\":false,\"message\":\"Email was existed!\"}");
        activity.findViewById(R.id.button_facebook_login).performClick();
        waitFor(ServerTestBase::dialogShowing);
        assertEquals(activity.getString(R.string.api_error_common), takeDialogMessage());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    private void openRegister() {
        // Menu value 3 selects the register screen in AuthenticateActivity.
        activity = openAuthenticateActivity(3);
    }

    /**
     * All four fields are filled each time, so no value from an earlier attempt remains.
     */
    private void register(String name, String email, String password, String confirmation) {
        field(R.id.edittext_name).setText(name);
        field(R.id.edittext_email).setText(email);
        field(R.id.edittext_password).setText(password);
        field(R.id.edittext_password_confirmation).setText(confirmation);
        activity.findViewById(R.id.button_register).performClick();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }
}
