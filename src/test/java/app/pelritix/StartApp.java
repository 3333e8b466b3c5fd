/*
 * Walks the app from its launcher screen. It builds SplashScreenActivity and prints the visible
 * texts of its window; if a dialog is showing, it prints that too and clicks the view whose text
 * is the gcm_skip string. It then moves the main looper's clock on three seconds and builds
 * whatever activity the splash started, from that intent. After letting network replies arrive for
 * three seconds of real time, it prints the screen reached.
 */
package app.pelritix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.pelritix.ui.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts the LAUNCHER activity against the survey server stand-in and
 * prints each screen the app reaches, as a user without Play Services who skips its dialog.
 */
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("Play Services dialog", dialog.getWindow().getDecorView());
            clickText(dialog.getWindow().getDecorView(), activity.getString(R.string.gcm_skip));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // If the splash started nothing within those three seconds, next is null and the class
        // lookup below throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity reached = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // waitFor idles the main looper and sleeps 10 ms each round until this time condition
        // holds, well inside its 10-second limit.
        waitFor(() -> System.currentTimeMillis() > end);
        print(reached.getClass().getSimpleName(), reached.getWindow().getDecorView());
    }

    /**
     * A depth-first search that clicks the first matching text view; a match whose performClick
     * returns false, as with no click listener, does not stop the search.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(String title, View root) {
        System.out.println("== Screen: " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Hidden views and everything under them are skipped; text views with empty text print
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
