/*
 * Checks the user tab of MainActivity for an email login and for a Facebook login. openUserTab
 * starts a fresh MainActivity and switches to the tab, so calling it again shows only what was
 * saved. logOutToAuthScreen clicks logout and checks that AuthenticateActivity starts, the current
 * activity finishes and the stored uid and token are emptied.
 */
package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.ui.AuthenticateActivity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;

public class UserInfoFragmentTest extends ServerTestBase {

    private MainActivity activity;

    @After
    public void signOutFacebook() {
        // The Facebook test account is static, so it is cleared to keep later tests signed out of
        // Facebook.
        LoginManager.setTestAccount(null, null, null);
    }

    private void openUserTab() throws Exception {
        activity = startMainActivity();
        activity.findViewById(R.id.tab_user).performClick();
        idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void logOutToAuthScreen() {
        activity.findViewById(R.id.button_logout).performClick();
        assertNextStarted(activity, AuthenticateActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("", userPreferences().getUid());
        assertEquals("", userPreferences().getToken());
    }

    @Test
    public void emailUserSeesProfileSavesSwitchesAndLogsOut() throws Exception {
        logInSeedUser(true);
        openUserTab();
        assertEquals("Test User", text(R.id.txt_name));
        assertEquals(EMAIL, text(R.id.txt_email));
        // For this user edit_phone shows the seed user's second address, and the test later edits
        // it as the payout address.
        assertEquals("tester@example.com", text(R.id.edit_phone));
        // With an email login the placeholder image shows and the avatar stays hidden; the
        // Facebook test checks the reverse.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_avata_placeholder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_avatar).getVisibility());

        CompoundButton reward = activity.findViewById(R.id.switch_reward);
        CompoundButton promo = activity.findViewById(R.id.switch_promo);
        assertTrue(reward.isChecked());
        assertFalse(promo.isChecked());
        reward.setChecked(false);
        promo.setChecked(true);
        // The reward switch drives the notification preference and the promo switch drives the
        // location preference, both saved as soon as they change.
        assertFalse(userPreferences().isEnableNotification());
        assertTrue(userPreferences().isEnableLocation());

        EditText paypal = activity.findViewById(R.id.edit_phone);
        // The field takes focus before the edit and loses it after, and the reopened tab shows the
        // new value, so the value is saved when focus leaves.
        paypal.requestFocus();
        paypal.setText("payout@example.com");
        paypal.clearFocus();

        openUserTab();
        assertFalse(((CompoundButton) activity.findViewById(R.id.switch_reward)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.switch_promo)).isChecked());
        assertEquals("payout@example.com", text(R.id.edit_phone));

        logOutToAuthScreen();
    }

    @Test
    public void facebookUserSeesFacebookProfileAndAvatarAndLogoutEndsFacebookSession() throws Exception {
        LoginManager.setTestAccount("fb-77", "Frank Book", "frank@example.com");
        logInSeedUser(false);
        openUserTab();
        // With a Facebook test account set, the tab shows that account's name and address rather
        // than the seed user's.
        assertEquals("Frank Book", text(R.id.txt_name));
        assertEquals("frank@example.com", text(R.id.txt_email));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_avatar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_avata_placeholder).getVisibility());

        logOutToAuthScreen();
        // Logout also ends the Facebook session, leaving no current access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
