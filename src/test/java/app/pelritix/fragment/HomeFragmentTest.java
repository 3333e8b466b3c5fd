/*
 * Exercises MainActivity's home screen for the logged-in seed user, who holds 150 points on the
 * server when each test starts. It covers the points, the pending points, the redeem icon,
 * sharing, the survey button and the redeem form. The form opens in a dialog whose web view
 * Robolectric does not render, so the tests drive it by calling its WebViewClient with chosen
 * URLs. Reaching THANK_YOU and then closing the form makes the app take prize points and post the
 * redeem info. Results are checked on screen, in the server's recorded redeems and in the seed
 * user's profile there.
 */
package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeFragmentTest extends ServerTestBase {

    private static final String THANK_YOU = "https://app.example/thank_you/";

    private MainActivity activity;

    @Before
    public void logIn() throws Exception {
        logInSeedUser(true);
    }

    /** Adds points to the seed user on the server, as a finished survey would. */
    private void addPoints(int points) throws Exception {
        // A negative amount takes points away: -60 turns 150 into 90.
        callServer("end_category", "uid=1&token=" + TOKEN + "&cat_id=0&point=" + points);
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /** Opens home and waits until it shows the user's points. */
    private void openHome(String points) throws Exception {
        activity = startMainActivity();
        // The points arrive from the server after start, so this waits until the text equals them.
        waitFor(() -> points.contentEquals(text(R.id.home_point_text).getText()));
    }

    private int redeemIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.home_redeem_icon_image)).getDrawable())
                .getCreatedFromResId();
    }

    /** Clicks the redeem icon; returns the form's web view. */
    private WebView openRedeemForm() {
        activity.findViewById(R.id.home_redeem_icon_image).performClick();
        // The dialog shows on the click itself, with no looper idle needed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = dialog.findViewById(R.id.webView);
        assertEquals("https://app.example/redeem-form/", shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    /** Reaches the thank-you page from the form, as the web view reports it, and closes the form. */
    private void reachThankYouAndClose(WebView webView) {
        // The callbacks are called by hand in the order a real load makes them: first the
        // navigation, then the finished page.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, THANK_YOU);
        client.onPageFinished(webView, THANK_YOU);
        // Closing the form after the thank-you page is what sends the redeem.
        ShadowDialog.getLatestDialog().findViewById(R.id.exitbtn).performClick();
    }

    @Test
    public void homeShowsPointsAndScreenTextSharesAndOpensSurveys() throws Exception {
        openHome("150");
        // At 150 points the screen shows 100 pending and the can-redeem icon.
        assertEquals("100", text(R.id.home_point_pending_text).getText().toString());
        assertEquals(R.drawable.btn_can_redeem, redeemIcon());
        waitFor(() -> text(R.id.home_screen_text).length() > 0);
        assertEquals("Answer surveys, watch videos and earn points.",
                text(R.id.home_screen_text).getText().toString().trim());

        activity.findViewById(R.id.home_share_icon_left_image).performClick();
        idleMainLooper();
        assertEquals(activity.getString(R.string.facebook_share_success), shownDialogMessage());

        activity.findViewById(R.id.home_menu_button).performClick();
        idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof RewardSurveyFragment);
    }

    @Test
    public void thankYouPageTakesThePrizePointsAndPostsTheRedeemInfo() throws Exception {
        // Formats to the hour in 24-hour time; the hour is read before and after the redeem so
        // that a change of hour during the test still passes.
        SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd HH");
        String hourBefore = hour.format(new Date());
        openHome("150");
        reachThankYouAndClose(openRedeemForm());
        // The server's record and the screen update arrive separately, so both are awaited.
        waitFor(() -> server.getRedeems("1").size() == 1 && "50".contentEquals(text(R.id.home_point_text).getText()));

        // 100 points taken with cat_id 0, which counts no survey.
        JSONObject user = seedUserOnServer();
        // 150 before and 50 after: the redeem took 100.
        assertEquals(50, user.getInt("point"));
        assertEquals(0, user.getInt("survey"));
        String[] redeem = server.getRedeems("1").get(0); // {date, points before}
        assertEquals("150", redeem[1]);
        // The 24-hour hour, read from the same clock before and after the redeem.
        assertTrue(redeem[0], redeem[0].startsWith(hourBefore) || redeem[0].startsWith(hour.format(new Date())));
        assertEquals("50", text(R.id.home_point_pending_text).getText().toString());
        // At 50 the icon switches to cannot-redeem and pending shows 50.
        assertEquals(R.drawable.btn_cannot_redeem, redeemIcon());
    }

    /** The highest prize below the user's points is the one redeemed; a prize equal to them is not below. */
    @Test
    public void redeemTakesTheHighestPrizeBelowThePoints() throws Exception {
        // 150 + 150 = 300; the redeem leaves 50, so it took 250.
        addPoints(150);
        openHome("300");
        assertEquals("200", text(R.id.home_point_pending_text).getText().toString());
        reachThankYouAndClose(openRedeemForm());
        waitFor(() -> "50".contentEquals(text(R.id.home_point_text).getText()));
        assertEquals(50, serverPoints());

        // 50 + 200 = 250; the 250 prize is not below 250, so the 100 prize is taken, leaving 150.
        addPoints(200);
        openHome("250");
        assertEquals("0", text(R.id.home_point_pending_text).getText().toString());
        reachThankYouAndClose(openRedeemForm());
        waitFor(() -> "150".contentEquals(text(R.id.home_point_text).getText()));
        assertEquals(150, serverPoints());
    }

    @Test
    public void belowTheLowestPrizeRedeemShowsAnErrorAndNoForm() throws Exception {
        // 150 - 60 = 90, which is below the 100 taken in the other tests.
        addPoints(-60);
        openHome("90");
        assertEquals("10", text(R.id.home_point_pending_text).getText().toString());
        assertEquals(R.drawable.btn_cannot_redeem, redeemIcon());

        activity.findViewById(R.id.home_redeem_icon_image).performClick();
        assertEquals(activity.getString(R.string.error_message_threshold_not_reach_to_redeem), shownDialogMessage());
        // The latest dialog is the error alert, not the form, so it holds no web view.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.webView));
    }

    @Test
    public void closingTheFormBeforeTheThankYouPageTakesNothing() throws Exception {
        openHome("150");
        WebView webView = openRedeemForm();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A page of the form other than the thank-you page.
        client.shouldOverrideUrlLoading(webView, "https://app.example/redeem-form/step2");
        client.onPageFinished(webView, "https://app.example/redeem-form/step2");
        ShadowDialog.getLatestDialog().findViewById(R.id.exitbtn).performClick();
        idleMainLooper();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Closing early records no redeem and leaves the points at 150.
        assertTrue(server.getRedeems("1").isEmpty());
        assertEquals(150, serverPoints());
    }

    @Test
    public void serverRefusalsShowTheServerError() throws Exception {
        // A token the server refuses makes the home load fail with the server-problem dialog.
        saveSeedUserLogin("expired");
        activity = startMainActivity();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Kept so the later wait can tell a new dialog from this one.
        AlertDialog refusedLoad = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_message_server_problem), shownDialogMessage());

        logInSeedUser(true);
        openHome("150");
        WebView webView = openRedeemForm();
        addPoints(-100); // spent elsewhere meanwhile: the server refuses to go below zero
        reachThankYouAndClose(webView);
        // The redeem info is recorded; the refused points show in the new screen's own dialog.
        waitFor(() -> server.getRedeems("1").size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != refusedLoad);
        assertEquals(activity.getString(R.string.error_message_server_problem), shownDialogMessage());
        // 50 points remain, so the refused redeem took nothing.
        assertEquals(50, serverPoints());
    }
}
