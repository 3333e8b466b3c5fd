package app.pelritix.fragment;

import static app.pelritix.MainActivityTest.call;
import static app.pelritix.MainActivityTest.logIn;
import static app.pelritix.MainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.util.RequestManager;

import com.mopub.volley.AuthFailureError;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeFragmentTest extends ServerTestBase {

    private static final String THANK_YOU = "https://app.example/thank_you/";

    /** The app's finished requests to end_category and prize_redeem_info, as "name?form". */
    private final List<String> posts = new CopyOnWriteArrayList<>();
    private JSONObject profile;
    private MainActivity activity;

    @Before
    public void recordPosts() throws Exception {
        profile = logIn(true);
        RequestManager.getInstance().getRequestQueue().addRequestFinishedListener(
                (RequestQueue.RequestFinishedListener<Object>) request -> {
                    if (request.getMethod() == Request.Method.POST) {
                        posts.add(request.getUrl().replaceAll(".*/survey/(\\w+)/.*", "$1") + "?" + body(request));
                    }
                });
    }

    private static String body(Request<?> request) {
        try {
            return new String(request.getBody());
        } catch (AuthFailureError e) {
            throw new AssertionError(e);
        }
    }

    /** Adds points to the seed user on the server, as a finished survey would. */
    private void addPoints(int points) throws Exception {
        call("end_category", "uid=1&token=" + profile.getString("token") + "&cat_id=0&point=" + points);
    }

    private int serverPoints() throws Exception {
        return call("user/id/1/token/" + profile.getString("token"), null).getInt("point");
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /** Opens home and waits until it shows the user's points. */
    private void openHome(String points) throws Exception {
        activity = startMain();
        waitFor(() -> points.contentEquals(text(R.id.home_point_text).getText()));
    }

    private int redeemIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.home_redeem_icon_image)).getDrawable())
                .getCreatedFromResId();
    }

    private String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** Clicks the redeem icon; returns the form's web view. */
    private WebView openRedeemForm() {
        activity.findViewById(R.id.home_redeem_icon_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = dialog.findViewById(R.id.webView);
        assertEquals("https://app.example/redeem-form/", shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    /** Reaches the thank-you page from the form, as the web view reports it, and closes the form. */
    private void reachThankYouAndClose(WebView webView) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, THANK_YOU);
        client.onPageFinished(webView, THANK_YOU);
        ShadowDialog.getLatestDialog().findViewById(R.id.exitbtn).performClick();
    }

    @Test
    public void homeShowsPointsAndScreenTextSharesAndOpensSurveys() throws Exception {
        openHome("150");
        assertEquals("100", text(R.id.home_point_pending_text).getText().toString());
        assertEquals(R.drawable.btn_can_redeem, redeemIcon());
        waitFor(() -> text(R.id.home_screen_text).length() > 0);
        assertEquals("Answer surveys, watch videos and earn points.",
                text(R.id.home_screen_text).getText().toString().trim());

        activity.findViewById(R.id.home_share_icon_left_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.facebook_share_success), alertMessage());

        activity.findViewById(R.id.home_menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof RewardSurveyFragment);
    }

    @Test
    public void thankYouPageTakesThePrizePointsAndPostsTheRedeemInfo() throws Exception {
        openHome("150");
        reachThankYouAndClose(openRedeemForm());
        waitFor(() -> posts.size() == 2 && "50".contentEquals(text(R.id.home_point_text).getText()));

        assertEquals(50, serverPoints());
        assertTrue(posts.toString(), posts.stream().anyMatch(
                p -> p.startsWith("end_category?") && p.contains("point=-100") && p.contains("cat_id=0")));
        assertTrue(posts.toString(), posts.stream().anyMatch(
                p -> p.startsWith("prize_redeem_info?") && p.contains("point_before_prize_redeem=150")
                        && p.contains("date_last_prize_redeem=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()))));
        assertEquals("50", text(R.id.home_point_pending_text).getText().toString());
        assertEquals(R.drawable.btn_cannot_redeem, redeemIcon());
    }

    /** The highest prize below the user's points is the one redeemed; a prize equal to them is not below. */
    @Test
    public void redeemTakesTheHighestPrizeBelowThePoints() throws Exception {
        addPoints(150);
        openHome("300");
        assertEquals("200", text(R.id.home_point_pending_text).getText().toString());
        reachThankYouAndClose(openRedeemForm());
        waitFor(() -> "50".contentEquals(text(R.id.home_point_text).getText()));
        assertEquals(50, serverPoints());

        addPoints(200);
        openHome("250");
        assertEquals("0", text(R.id.home_point_pending_text).getText().toString());
        reachThankYouAndClose(openRedeemForm());
        waitFor(() -> "150".contentEquals(text(R.id.home_point_text).getText()));
        assertEquals(150, serverPoints());
    }

    @Test
    public void belowTheLowestPrizeRedeemShowsAnErrorAndNoForm() throws Exception {
        addPoints(-60);
        openHome("90");
        assertEquals("10", text(R.id.home_point_pending_text).getText().toString());
        assertEquals(R.drawable.btn_cannot_redeem, redeemIcon());

        activity.findViewById(R.id.home_redeem_icon_image).performClick();
        assertEquals(activity.getString(R.string.error_message_threshold_not_reach_to_redeem), alertMessage());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.webView));
    }

    @Test
    public void closingTheFormBeforeTheThankYouPageTakesNothing() throws Exception {
        openHome("150");
        WebView webView = openRedeemForm();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, "https://app.example/redeem-form/step2");
        client.onPageFinished(webView, "https://app.example/redeem-form/step2");
        ShadowDialog.getLatestDialog().findViewById(R.id.exitbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(posts.toString(), posts.isEmpty());
        assertEquals(150, serverPoints());
    }

    @Test
    public void serverRefusalsShowTheServerError() throws Exception {
        JustRewardApplication.getInstance().getUserPrefs().saveUser("Test User", EMAIL, PASSWORD, "expired", "1", "", "", true);
        activity = startMain();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.error_message_server_problem), alertMessage());

        logIn(true);
        openHome("150");
        WebView webView = openRedeemForm();
        addPoints(-100); // spent elsewhere meanwhile: the server refuses to go below zero
        reachThankYouAndClose(webView);
        waitFor(() -> posts.size() == 2);
        assertEquals(activity.getString(R.string.error_message_server_problem), alertMessage());
        assertEquals(50, serverPoints());
    }
}
