/*
 * Drives the survey flow end to end through MainActivity against the test server from
 * ServerTestBase. openSurvey saves the seed user's login, opens the survey tab and picks a
 * category and subcategory. pick, submit and submitAndCloseAd then move through the questions by
 * clicking the next button and waiting until question() shows the expected text. Ad answers open a
 * web dialog that is checked and closed, and the video question starts an ad screen that
 * watchStartedAd runs and answers back. Results are read from the server's recorded votes and from
 * the seed user's points and survey count.
 */
package app.pelritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.ServerTestBase;
import app.pelritix.ui.video.MopubVideoActivity;
import app.pelritix.ui.video.VungleVideoActivity;

import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SurveyFragmentTest extends ServerTestBase {

    /**
     * Set by openSurvey; every helper that finds views reads it, so openSurvey must run before any
     * of them.
     */
    private MainActivity main;

    @After
    public void resetAds() {
        // The no-fill flag is static, so if it were not reset, a test that sets it would make the
        // ads fail in the tests run after it.
        VunglePub.noFill = false;
    }

    @Test
    public void answersEveryQuestionTypeAndEarnsThePoints() throws Exception {
        openSurvey(0, 0);
        assertEquals("What did you buy last week?", question());
        // Next stays disabled until the question has an answer, here until the text field is
        // filled.
        assertFalse(next().isEnabled());
        type(R.id.answer_text_edit, "Shoes");
        assertTrue(next().isEnabled());
        submitAndCloseAd("/ads/shopping", "How often do you shop online?");

        ((ViewGroup) find(R.id.answer_group)).getChildAt(1).performClick();
        submit("Which stores do you visit?");

        // A checkbox question also starts with next disabled; ticking the first and third rows
        // enables it.
        assertFalse(next().isEnabled());
        row(0).findViewById(R.id.checkbox_answer).performClick();
        row(2).findViewById(R.id.checkbox_answer).performClick();
        submit("Do you use a loyalty card?");

        find(R.id.no_option).performClick();
        submit("Pick the logo you like most");

        assertFalse(next().isEnabled());
        row(0).findViewById(R.id.radiobutton).performClick();
        submitAndCloseAd("/ads/logo-red", "How many items are in your cart?");

        type(R.id.input_answer, "3");
        submit("When did you last shop?");
        type(R.id.input_answer, "2024-05-01");
        submit("Your phone number for the prize draw");
        type(R.id.input_answer, "+15550123");
        submit("Watch a short video for a bonus point");

        // The video question needs no answer, so next is enabled at once.
        assertTrue(next().isEnabled());
        next().performClick();
        watchStartedAd(MopubVideoActivity.class, false);
        AlertDialog done = waitForDialog("Well done! You earned 11 points.");
        // The server records only the votes it accepts.
        assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106, 107, 108),
                new ArrayList<>(server.getVotes("1").keySet()));
        // 161 is 150 plus the 11 points the dialog reports; the second test reaches 158 after 8
        // points, so both start from 150.
        JSONObject user = seedUserOnServer();
        assertEquals(161, user.getInt("point"));
        assertEquals(1, user.getInt("survey"));

        // Confirming the points dialog leaves the survey and returns to the survey tab.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertSurveyTabShown();
    }

    @Test
    public void closeEarnsNothingAndAnUnwatchedAdNoBonus() throws Exception {
        openSurvey(1, 0);
        assertEquals("Which phone do you use?", question());
        // Closing at the first question earns nothing, which the survey count of 0 on the server
        // confirms.
        find(R.id.close_button).performClick();
        assertSurveyTabShown();
        assertEquals(0, seedUserOnServer().getInt("survey"));

        // main is still open, so pick reuses the survey tab's list to start the second category's
        // first subcategory.
        pick(1, 0);
        type(R.id.answer_text_edit, "Pixel");
        submit("Watch a video about phones");
        // With no fill the ad screen fails, so watchStartedAd confirms its error dialog and
        // expects the failure result code.
        VunglePub.noFill = true;
        next().performClick();
        watchStartedAd(VungleVideoActivity.class, true);
        AlertDialog done = waitForDialog("Well done! You earned 8 points.");
        // The same base of 150 plus the 8 reported points, with no bonus point for the unwatched
        // video.
        assertEquals(158, serverPoints());
    }

    @Test
    public void aRecycledAnswerRowShowsAndPicksItsNewAnswer() throws Exception {
        openSurvey(0, 0);
        type(R.id.answer_text_edit, "Shoes");
        submitAndCloseAd("/ads/shopping", "How often do you shop online?");
        ((ViewGroup) find(R.id.answer_group)).getChildAt(1).performClick();
        submit("Which stores do you visit?");

        // Scrolling hands the first row's view on to the third answer.
        CheckBox box = scrolledRow(0).findViewById(R.id.checkbox_answer);
        box.performClick();
        // Scrolling to the second and then the third answer moves the single visible view down the
        // list.
        scrolledRow(1);
        assertSame(box, scrolledRow(2).findViewById(R.id.checkbox_answer));
        // The recycled box must show the third answer's own state, unchecked, and not the first
        // answer's tick.
        assertFalse(box.isChecked());
        box.performClick();
        submit("Do you use a loyalty card?");
        // The recorded ids are those of the first and third answers, so ticking the recycled box
        // added the third answer and left the first one ticked.
        assertEquals(Arrays.asList("1004", "1006"), server.getVotes("1").get(103));

        find(R.id.no_option).performClick();
        submit("Pick the logo you like most");
        RadioButton radio = scrolledRow(0).findViewById(R.id.radiobutton);
        radio.performClick();
        scrolledRow(1);
        assertSame(radio, scrolledRow(2).findViewById(R.id.radiobutton));
        // The recycled radio shows the third answer as unpicked, and clicking it picks that
        // answer.
        assertFalse(radio.isChecked());
        radio.performClick();
        assertTrue(radio.isChecked());
        submit("How many items are in your cart?");
        // Only one id is recorded, so picking the third answer replaced the first pick.
        assertEquals(Arrays.asList("1010"), server.getVotes("1").get(105));
    }

    /** Logs the seed user in as LoginFragment saves it and opens a subcategory from the survey tab. */
    private void openSurvey(int category, int subcategory) {
        saveSeedUserLogin(TOKEN);
        main = openMainActivityTab(R.id.tab_survey);
        pick(category, subcategory);
    }

    /**
     * Waits for the adapter because the categories come from the server. The first click opens a
     * category, and idling lets the list switch to its subcategories. The second click starts that
     * subcategory, and the method returns once the question container has a child.
     */
    private void pick(int category, int subcategory) {
        ListView list = main.findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(category);
        idleMainLooper();
        shadowOf(list).performItemClick(subcategory);
        waitFor(() -> find(R.id.question_container) != null
                && ((ViewGroup) find(R.id.question_container)).getChildCount() > 0);
    }

    private void submit(String nextQuestion) {
        next().performClick();
        // Blocks until the container shows nextQuestion, so a wrong next question never lets the
        // test go on.
        waitFor(() -> question().equals(nextQuestion));
    }

    /** Submits, checks the ad link the answer opens and closes it, which shows the next question. */
    private void submitAndCloseAd(String link, String nextQuestion) {
        next().performClick();
        // All three conditions are awaited so the dialog read below is shown and is the one
        // holding the ad's web view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.webView) != null);
        Dialog web = ShadowDialog.getLatestDialog();
        WebView page = web.findViewById(R.id.webView);
        // The loaded page is the test server's base URL followed by the answer's ad link, so link
        // starts with a slash.
        assertEquals(server.getBaseUrl() + link, shadowOf(page).getLastLoadedUrl());
        web.findViewById(R.id.exitbtn).performClick();
        // After the exit click, idling the looper is enough for the next question to appear, with
        // no wait on the server.
        idleMainLooper();
        assertEquals(nextQuestion, question());
    }

    /** Runs the ad screen the survey started and hands its result back; a failing ad's error dialog is confirmed. */
    private void watchStartedAd(Class<? extends Activity> type, boolean fails) {
        // Takes the activity the survey started for a result, removing it from the shadow's queue,
        // and checks that it is the expected ad screen.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The ad screen is built from the same intent, so it sees whatever the survey passed in
        // it.
        ActivityController<? extends Activity> video = Robolectric.buildActivity(type, started.intent).setup();
        idleMainLooper();
        if (fails) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleMainLooper();
        }
        video.newIntent(shadowOf(video.get()).getNextStartedActivity());
        // 100 is the result code of a watched ad and 101 that of a failed one.
        assertEquals(fails ? 101 : 100, shadowOf(video.get()).getResultCode());
        // Hands the ad's result to MainActivity under the original request code, which lets the
        // survey finish and show its points dialog.
        deliverResult(main, started.requestCode, video.get());
    }

    private void assertSurveyTabShown() {
        idleMainLooper();
        // After leaving a survey, the reward survey fragment must be visible and the survey
        // fragment removed from the manager.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_REWARD_SURVEY").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SURVEY").isAdded());
    }

    private String question() {
        View view = ((ViewGroup) find(R.id.question_container)).getChildAt(0);
        TextView text = view.findViewById(R.id.text_question);
        // Question layouts differ by type, so the first child holds either text_question or
        // survey_question_text, and the second is read when the first is missing.
        return (text != null ? text : (TextView) view.findViewById(R.id.survey_question_text)).getText().toString();
    }

    private View find(int id) {
        return main.findViewById(id);
    }

    private View next() {
        return find(R.id.next_button);
    }

    private void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    /** A row of the answer list as laid out on screen. */
    private View row(int position) {
        ListView list = (ListView) find(R.id.answer_list);
        // The list creates row views only when laid out, so it is measured and laid out at 480 by
        // 1600 pixels, tall enough for every row, before a child is read. position is a child
        // index and matches the answer index only while the list is unscrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position);
    }

    /** The row shown after scrolling the answer list, one row tall, to this position. */
    private View scrolledRow(int position) {
        ListView list = (ListView) find(R.id.answer_list);
        // setSelection scrolls to the answer. A 40-pixel-tall layout leaves room for one row, so
        // child 0 is the row at position and rows leaving the screen hand their view to the next
        // one.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40);
        return list.getChildAt(0);
    }
}
