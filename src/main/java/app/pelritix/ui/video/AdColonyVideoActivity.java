/*
 * Plays an AdColony video ad on top of BaseVideoActivity and closes with request code 5 and a
 * result code that depends on how the attempt ended. onCreate configures the SDK and shows the ad
 * at once if the zone is already active. Otherwise the availability callback shows it when the SDK
 * reports one. Each SDK callback is ignored once finished is set, and is moved onto the UI thread
 * before touching timers or dialogs. A shown ad closes with result 100; not-shown or no-fill
 * attempts close with 101, the same pair the timeout uses.
 */
package app.pelritix.ui.video;

import android.content.DialogInterface;
import android.os.Bundle;

import app.pelritix.R;
import app.pelritix.util.Logger;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

public class AdColonyVideoActivity extends BaseVideoActivity implements AdColonyAdAvailabilityListener, AdColonyAdListener {

    @Override
    protected Class getActivityClass() {
        return AdColonyVideoActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** Ad Colony **/
        String AdColonyClientIdProjectId = getString(R.string.adcolony_app_id);
        String AdColonyZoneId = getString(R.string.adcolony_zone_id);
        // The app id and zone id both come from string resources. The availability callback reads
        // the same zone resource again, so both paths address one zone.
        AdColony.configure( this, "version:1.0,store:google", AdColonyClientIdProjectId, AdColonyZoneId );

        /* Create AdColony AdAvailabilityListener callback handler */
        AdColony.addAdAvailabilityListener(this);

        /* Start ads if available */
        if (AdColony.statusForZone(AdColonyZoneId).equals("active")) {
            // Only a zone already reporting "active" is shown here. Any other status leaves
            // display to onAdColonyAdAvailabilityChange.
            setProgressVisible(false);
            AdColonyVideoAd ad = new AdColonyVideoAd(AdColonyZoneId).withListener(this);
            ad.show();
        }
        // Started whether or not an ad was shown, but it only schedules anything when the
        // should_check_time_out extra was true. It then closes with 5 and 101 after 30 seconds.
        startTimeOut(5, 101);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Forwarding resume and pause lets the SDK follow the activity's lifecycle.
        AdColony.resume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AdColony.pause();
    }

    /* AdColony interface listener */
    @Override
    public void onAdColonyAdAvailabilityChange(final boolean available, String zone_id ) {
        if (!finished) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (available) {
                        // Restarting the timeout here measures the 30 seconds from this show
                        // rather than from onCreate.
                        startTimeOut(5, 101);
                        setProgressVisible(false);
                        String AdColonyZoneId = getString(R.string.adcolony_zone_id);
                        AdColonyVideoAd ad = new AdColonyVideoAd(AdColonyZoneId).withListener(AdColonyVideoActivity.this);
                        ad.show();
                    }
                    Logger.logError("AdColonyActivity", "available " + available);
                }
            });
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad)  {
        if (!finished) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A state that is neither shown, not shown nor no fill matches neither branch
                    // and leaves the activity open.
                    if (ad.shown()) {
                        closeWithResult(5, 100);
                    }
                    else if (ad.notShown() || ad.noFill()) {
                        /* Global error, cancel for any reason */
                        Logger.logError("AdColonyActivity", "Error");
                        setProgressVisible(false);
                        stopTimeOut();
                        // showErrorAlert comes from the launch intent and defaults to true. When
                        // set, closing waits for the user to press the dialog button.
                        if (showErrorAlert) {
                            showDialog(R.string.error_ads_unavailable, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    closeWithResult(5, 101);
                                }
                            });
                        }
                        else {
                            closeWithResult(5, 101);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad)  {
        if (!finished) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.logError("AdColonyActivity", "Ad Started");
                    // Stopping the timeout keeps it from closing the activity during playback. The
                    // auto close then takes over, but only if the should_auto_close extra was set.
                    stopTimeOut();
                    setProgressVisible(false);
                    scheduleAutoClose(5, 100);
                }
            });
        }
    }
}
