// Stand-in for the Supersonic SDK's Supersonic: fake rewarded video and offerwall, no network.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {

    /** Set only by a test: rewarded video and offerwall init fail, and shows fail. */
    public static boolean noFill;

    /**
     * Set only by a test: credits the next offerwall show reports once through
     * onOfferwallAdCredited before it closes; 0 (the default) credits nothing.
     */
    public static int pendingOfferwallCredits;

    private static final int NO_FILL_CODE = 509;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoListener rewardedVideoListener;
    private OfferwallListener offerwallListener;
    private boolean rewardedVideoAvailable;
    private boolean offerwallAvailable;

    Supersonic() {
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    /** Reports init success and then an available video, or init failure with noFill. */
    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener == null) {
                    return;
                }
                if (noFill) {
                    rewardedVideoListener.onRewardedVideoInitFail(noFillError());
                    return;
                }
                rewardedVideoListener.onRewardedVideoInitSuccess();
                rewardedVideoAvailable = true;
                rewardedVideoListener.onVideoAvailabilityChanged(true);
            }
        });
    }

    /** Reports init success, or init failure with noFill. */
    public void initOfferwall(Activity activity, String appKey, String userId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (offerwallListener == null) {
                    return;
                }
                if (noFill) {
                    offerwallListener.onOfferwallInitFail(noFillError());
                    return;
                }
                offerwallAvailable = true;
                offerwallListener.onOfferwallInitSuccess();
            }
        });
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /** Plays the video to the end: opened, start, end, rewarded, closed. */
    public void showRewardedVideo(String placementName) {
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener == null) {
                    return;
                }
                if (noFill || !rewardedVideoAvailable) {
                    rewardedVideoListener.onRewardedVideoShowFail(noFillError());
                    return;
                }
                rewardedVideoListener.onRewardedVideoAdOpened();
                rewardedVideoListener.onVideoStart();
                post(new Runnable() {
                    @Override
                    public void run() {
                        rewardedVideoListener.onVideoEnd();
                        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("Virtual Item", 1));
                        rewardedVideoListener.onRewardedVideoAdClosed();
                    }
                });
            }
        });
    }

    /** No interstitial is ever initialized here, so none is ready. */
    public boolean isInterstitialReady() {
        return false;
    }

    public void showInterstitial() {
    }

    public boolean isOfferwallAvailable() {
        return offerwallAvailable;
    }

    /** Opens the offerwall, reports pendingOfferwallCredits once when set, then closes. */
    public void showOfferwall() {
        post(new Runnable() {
            @Override
            public void run() {
                if (offerwallListener == null) {
                    return;
                }
                if (noFill || !offerwallAvailable) {
                    offerwallListener.onOfferwallShowFail(noFillError());
                    return;
                }
                offerwallListener.onOfferwallOpened();
                post(new Runnable() {
                    @Override
                    public void run() {
                        int credits = pendingOfferwallCredits;
                        if (credits > 0) {
                            pendingOfferwallCredits = 0;
                            offerwallListener.onOfferwallAdCredited(credits, credits, false);
                        }
                        offerwallListener.onOfferwallClosed();
                    }
                });
            }
        });
    }

    private void post(Runnable task) {
        handler.post(task);
    }

    private SupersonicError noFillError() {
        return new SupersonicError(NO_FILL_CODE, "No ads to show");
    }
}
