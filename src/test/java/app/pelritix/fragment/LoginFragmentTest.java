package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.ui.AuthenticateActivity;
import app.pelritix.util.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J4 email login and J5 forgot password, on the login screen (current_menu 2). */
public class LoginFragmentTest extends ServerTestBase {

    private AuthenticateActivity activity;

    @Test
    public void emailLoginSavesUserAndOpensHome() {
        openLogin();
        logIn(EMAIL, PASSWORD);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        UserPreferences prefs = JustRewardApplication.getInstance().getUserPrefs();
        assertEquals("1", prefs.getUid());
        assertEquals(EMAIL, prefs.getEmail());
        assertEquals(PASSWORD, prefs.getPassword());
        assertTrue(prefs.isNormalLogin());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The saved uid and token are what home asks the server with.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        TextView points = main.findViewById(R.id.home_point_text);
        waitFor(() -> "150".contentEquals(points.getText()));
    }

    @Test
    public void loginFormChecksAndWrongCredentials() {
        openLogin();
        logIn("", "");
        assertEquals(activity.getString(R.string.error_login_information_not_valid), takeDialog());
        assertEquals(activity.getString(R.string.error_login_information_not_valid), field(R.id.login_email).getError());
        assertTrue(field(R.id.login_password).getError() != null);

        logIn(EMAIL, "");
        assertEquals(activity.getString(R.string.error_login_information_not_valid), takeDialog());
        assertNull(field(R.id.login_email).getError());

        logIn("tester@example", PASSWORD);
        assertEquals(activity.getString(R.string.error_invalid_email_format), takeDialog());
        assertEquals(activity.getString(R.string.error_invalid_email_format), field(R.id.login_email).getError());
        assertNull(field(R.id.login_password).getError());

        // The server answers 401.
        logIn(EMAIL, "wrong-password");
        waitFor(() -> latestDialogShowing());
        assertEquals(activity.getString(R.string.error_login_information_not_correct), takeDialog());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals("", JustRewardApplication.getInstance().getUserPrefs().getToken());
    }

    @Test
    public void forgotPasswordShowsServerMessage() {
        openLogin();
        forgotPassword(EMAIL);
        waitFor(() -> latestDialogShowing());
        assertEquals("A link to reset your password has been sent to " + EMAIL + ".", takeDialog());
    }

    @Test
    public void forgotPasswordChecks() {
        openLogin();
        forgotPassword("");
        assertEquals(activity.getString(R.string.error_field_required), takeDialog());
        assertEquals(activity.getString(R.string.error_field_required), field(R.id.login_email).getError());

        forgotPassword("nobody.example.com");
        assertEquals(activity.getString(R.string.error_invalid_email_format), takeDialog());

        // The server's refusal is shown as it says it.
        forgotPassword("nobody@example.com");
        waitFor(() -> latestDialogShowing());
        assertEquals("Email does not exist!", takeDialog());
    }

    private void openLogin() {
        Intent intent = new Intent(JustRewardApplication.getInstance(), AuthenticateActivity.class)
                .putExtra("current_menu", 2);
        activity = Robolectric.buildActivity(AuthenticateActivity.class, intent).setup().get();
    }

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

    private static boolean latestDialogShowing() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing();
    }

    /** The message of the app's showing dialog, which is then closed with its button. */
    private static String takeDialog() {
        assertTrue("no dialog shown", latestDialogShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
