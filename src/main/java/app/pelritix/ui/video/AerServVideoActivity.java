/*
 * Shows an AerServ interstitial for a placement id from resources and closes with request code 1
 * when the ad ends or fails. A single event listener maps SDK events to actions. A load stops the
 * timeout; completion, dismissal and reward close with result 100; failure closes with 101 after
 * an optional dialog. A video-completed event only sets a flag, which onResume turns into a close
 * with result 100. The interstitial is paused with the activity and killed when it is destroyed.
 */
package app.pelritix.ui.video;

import android.content.DialogInterface;
import android.os.Bundle;

import app.pelritix.R;
import app.pelritix.util.Logger;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;

import java.util.List;

public class AerServVideoActivity extends BaseVideoActivity {

    private AerServInterstitial interstitial;

    /**
     * Written by the event listener and read in onResume. Once set, each later resume with an
     * interstitial present closes the activity.
     */
    private boolean videoCompleted;

    @Override
    protected Class getActivityClass() {
        return AerServVideoActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AerServEventListener eventListener = new AerServEventListener() {

            @Override
            public void onAerServEvent(AerServEvent event, final List params) {
                // Events arriving after onDestroy has set finished are dropped, so no close or
                // dialog is started for a destroyed activity.
                if (finished) {
                    return;
                }

                switch (event) {
                    case AD_LOADED:
                        // Posted with runOnUiThread so the timer and view calls run on the main
                        // thread, whichever thread delivers the event.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopTimeOut();
                                Logger.logError("AerServActivity", "Loaded");
                                setProgressVisible(false);
                            }
                        });
                        break;
                    // Both cases share one block through fall-through, so either way the ad ends,
                    // the activity closes with 1 and 100.
                    case AD_COMPLETED:
                    case AD_DISMISSED:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.logError("AerServActivity", "Completed");
                                setProgressVisible(false);
                                closeWithResult(1, 100);
                            }
                        });
                        break;
                    // A reward event closes the same way as completion, with the same codes.
                    case VC_REWARDED:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeWithResult(1, 100);
                            }
                        });
                        break;
                    case AD_FAILED:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopTimeOut();
                                // params.get(0) expects the failure event to carry at least one
                                // element, whose text is logged.
                                Logger.logError("AerServActivity", params.get(0).toString());
                                if (showErrorAlert) {
                                    showDialog(R.string.error_ads_unavailable, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            closeWithResult(1, 101);
                                        }
                                    });
                                }
                                else {
                                    closeWithResult(1, 101);
                                }
                            }
                        });
                        break;
                    case VIDEO_COMPLETED:
                        // No runOnUiThread here: the flag is only read later in onResume, which
                        // performs the close.
                        videoCompleted = true;
                        break;
                    default:
                        break;
                }
            }
        };

        final String placementId = getString(R.string.aerserv_placement_id);
        // The listener is attached through the config, so it is in place before the interstitial
        // is created and shown.
        final AerServConfig config = new AerServConfig(this, placementId).setEventListener(eventListener);

        setProgressVisible(true);

        interstitial = new AerServInterstitial(config);
        // show is called directly on the new interstitial. The timeout started next closes with 1
        // and 101 after 30 seconds unless a load event stops it, and only when timeout checking is
        // enabled.
        interstitial.show();

        /* Start timeout */
        startTimeOut(1, 101);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (interstitial != null) {
            interstitial.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (interstitial != null) {
            // Resuming with the flag set closes with result 100 even if no completion or dismiss
            // event arrived.
            if (videoCompleted) {
                Logger.logError("AerServActivity", "Video Completed");
                setProgressVisible(false);
                closeWithResult(1, 100);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitial != null) {
            // Runs after super.onDestroy, so the base class has already cancelled its timers and
            // set finished before the interstitial is killed.
            interstitial.kill();
        }
    }

}
