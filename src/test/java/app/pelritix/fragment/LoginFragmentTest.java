/*
 * Drives the login screen of AuthenticateActivity through its email and password fields and its
 * two buttons, against the test server that ServerTestBase provides. Each test opens the screen
 * with openLogin and fills the fields through logIn or forgotPassword. It then checks the dialog
 * message, the fields' errors, what UserPreferences saved and which activity was started next.
 * Checks that fail locally show their dialog at once, while answers from the server are awaited
 * with waitFor before the dialog is read.
 */
package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.ui.AuthenticateActivity;
import app.pelritix.util.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Email login and forgot password, on the login screen (current_menu 2). */
public class LoginFragmentTest extends ServerTestBase {

    /**
     * Set by openLogin at the start of each test; field, logIn and forgotPassword read their views
     * from it, so openLogin must run first.
     */
    private AuthenticateActivity activity;

    @Test
    public void emailLoginSavesUserAndOpensHome() {
        openLogin();
        logIn(EMAIL, PASSWORD);
        // Login goes over the network, so the test waits until an activity start is recorded
        // instead of asserting at once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        UserPreferences prefs = userPreferences();
        assertEquals("1", prefs.getUid());
        assertEquals(EMAIL, prefs.getEmail());
        assertEquals(PASSWORD, prefs.getPassword());
        assertTrue(prefs.isNormalLogin());
        Intent home = assertNextStarted(activity, MainActivity.class);
        // The saved uid and token are what home asks the server with.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The home screen loads the balance from the server; 150 is the seed user's starting
        // points, the same figure the reward tests take as their base.
        TextView points = main.findViewById(R.id.home_point_text);
        waitFor(() -> "150".contentEquals(points.getText()));
    }

    @Test
    public void loginFormChecksAndWrongCredentials() {
        openLogin();
        logIn("", "");
        // Empty fields fail before any request, so the dialog can be read without waiting; both
        // fields are marked, though the password's message is not pinned down.
        assertEquals(activity.getString(R.string.error_login_information_not_valid), takeDialogMessage());
        assertEquals(activity.getString(R.string.error_login_information_not_valid), field(R.id.login_email).getError());
        assertTrue(field(R.id.login_password).getError() != null);

        logIn(EMAIL, "");
        assertEquals(activity.getString(R.string.error_login_information_not_valid), takeDialogMessage());
        // Only the field that is still wrong keeps an error; the email error from the previous
        // attempt is cleared.
        assertNull(field(R.id.login_email).getError());

        logIn("tester@example", PASSWORD);
        // "tester@example" counts as a badly formed address rather than a missing one, so the
        // format message is used instead of the not-valid one.
        assertEquals(activity.getString(R.string.error_invalid_email_format), takeDialogMessage());
        assertEquals(activity.getString(R.string.error_invalid_email_format), field(R.id.login_email).getError());
        assertNull(field(R.id.login_password).getError());

        // The server answers 401.
        logIn(EMAIL, "wrong-password");
        waitFor(ServerTestBase::dialogShowing);
        assertEquals(activity.getString(R.string.error_login_information_not_correct), takeDialogMessage());
        // A refused login starts nothing and leaves the saved token empty.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals("", userPreferences().getToken());
    }

    @Test
    public void forgotPasswordShowsServerMessage() {
        openLogin();
        forgotPassword(EMAIL);
        waitFor(ServerTestBase::dialogShowing);
        // The text is the server's own message, not a string resource.
        assertEquals("A link to reset your password has been sent to " + EMAIL + ".", takeDialogMessage());
    }

    @Test
    public void forgotPasswordChecks() {
        openLogin();
        forgotPassword("");
        assertEquals(activity.getString(R.string.error_field_required), takeDialogMessage());
        assertEquals(activity.getString(R.string.error_field_required), field(R.id.login_email).getError());

        forgotPassword("nobody.example.com");
        assertEquals(activity.getString(R.string.error_invalid_email_format), takeDialogMessage());

        // The server's refusal is shown as it says it.
        forgotPassword("nobody@example.com");
        waitFor(ServerTestBase::dialogShowing);
        assertEquals("Email does not exist!", takeDialogMessage());
    }

    /**
     * Menu value 2 selects the login screen in AuthenticateActivity.
     */
    private void openLogin() {
        activity = openAuthenticateActivity(2);
    }

    /**
     * Both fields are set before the click, so each call replaces whatever the previous attempt
     * left.
     */
    private void logIn(String email, String password) {
        field(R.id.login_email).setText(email);
        field(R.id.login_password).setText(password);
        activity.findViewById(R.id.login_reg_button).performClick();
    }

    private void forgotPassword(String email) {
        field(R.id.login_email).setText(email);
        activity.findViewById(R.id.login_forget_password_text).performClick();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }
}
