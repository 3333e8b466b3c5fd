/*
 * Loads a MoPub interstitial for the ad unit in resources and closes with request code 2 once it
 * is dismissed or fails to load. Loading is asynchronous: onInterstitialLoaded shows the ad when
 * it is ready, and onInterstitialShown stops the timeout and schedules the auto close. Dismissal
 * closes with result 100. A failed load closes with 101 after an optional dialog, the same pair
 * the timeout uses.
 */
package app.pelritix.ui.video;

import android.content.DialogInterface;
import android.os.Bundle;

import app.pelritix.R;
import app.pelritix.util.Logger;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubVideoActivity extends BaseVideoActivity implements MoPubInterstitial.InterstitialAdListener {

    /** Mopub integration **/
    MoPubInterstitial interstitial;

    @Override
    protected Class getActivityClass() {
        return MopubVideoActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String adUnit = getString(R.string.mopub_ad_unit);

        interstitial = new MoPubInterstitial(this, adUnit);
        interstitial.setInterstitialAdListener(this);
        // load returns before the ad is ready; showing waits for onInterstitialLoaded.
        interstitial.load();

        setProgressVisible(true);

        /* Start timeout */
        startTimeOut(2, 101);
    }

    @Override
    protected void onDestroy() {
        // The interstitial is destroyed before the base class cancels its timers and sets
        // finished.
        interstitial.destroy();
        super.onDestroy();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial loaded) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the ad is not ready, nothing happens and the earlier timeout keeps running.
                // Otherwise, restarting the timeout gives the display another 30 seconds from this
                // point.
                if (loaded.isReady()) {
                    startTimeOut(2, 101);
                    setProgressVisible(false);
                    interstitial.show();
                }
            }
        });
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, final MoPubErrorCode errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopTimeOut();
                Logger.logError("MopubActivity", "Mopub Fail " + errorCode.toString());
                setProgressVisible(false);
                if (showErrorAlert) {
                    showDialog(R.string.error_ads_unavailable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeWithResult(2, 101);
                        }
                    });
                }
                else {
                    closeWithResult(2, 101);
                }
            }
        });
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logError("MopubActivity", "Ads Show");
                stopTimeOut();
                // With should_auto_close set, the activity closes with 2 and 100 thirty seconds
                // after the ad appears, even if it has not been dismissed.
                scheduleAutoClose(2, 100);
            }
        });
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Logger.logError("MopubActivity", "onInterstitialDismissed");
        // Dismissal closes with the same codes the auto close uses.
        closeWithResult(2, 100);
    }
}
