/*
 * Runs one Supersonic ad flow and then closes through closeWithResult. onCreate reads the
 * "show_offer_wall_extra" intent extra and sets up either the offerwall or rewarded video. It
 * registers the matching listener, initialises the SDK, and starts the progress indicator and a
 * timeout. The SDK listeners post their work to the UI thread, where they restart or stop the
 * timeout. From there they call showAvailableAd to display whatever is ready, or showInitFailure
 * when the requested format has failed. The done flags, the summed offerwall credits and the
 * finished and showErrorAlert values from the base class are the state these paths share. The
 * screen ends with 100 through finishWithCredits or finishWithRewards, or with 101 on the error
 * paths.
 */
package app.pelritix.ui.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.pelritix.R;
import app.pelritix.util.Logger;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class SuperSonicVideoActivity extends BaseVideoActivity {

  /**
   * Assigned from SupersonicFactory in onCreate and used by every availability check, show call
   * and lifecycle forward.
   */
  private Supersonic supersonic;

  /**
   * Set to true each time showAvailableAd starts showing any of the three formats.
   */
  private boolean adShowing;

  /**
   * Along with interstitialDone and offerwallDone, marks a format as having no further chance to
   * load. showInitFailure acts only when all three are true, so onCreate sets the flags of formats
   * that are not requested to true up front.
   */
  private boolean rewardedDone;

  private boolean interstitialDone;

  private boolean offerwallDone;

  /**
   * Picks offerwall over rewarded video in onCreate, and picks the offerwall wording of the
   * not-available message in showAvailableAd.
   */
  private boolean showOfferwall;

  /**
   * Holds the credits summed over the onOfferwallAdCredited calls; it is returned as
   * "offer_wall_credits" only when above zero.
   */
  private int offerwallCredits;

  /**
   * Simple class name, used as the tag for every Logger call here.
   */
  private final String tag = getClass().getSimpleName();

  @Override
  protected Class getActivityClass() {
    return SuperSonicVideoActivity.class;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String userId = getUserPrefs().getUid();
    String appKey = getString(R.string.lead_bolt_id);
    // A null or empty uid falls back to "pelritix", and a longer one keeps only its first 60
    // characters, so a 75-character uid is cut to characters 0 through 59.
    if (TextUtils.isEmpty(userId)) {
      userId = "pelritix";
    }
    if (userId.length() > 60) {
      userId = userId.substring(0, 60);
    }
    supersonic = SupersonicFactory.getInstance();
    // Neither branch below initialises interstitials, so that flag starts as done.
    interstitialDone = true;
    showOfferwall = getIntent().getBooleanExtra("show_offer_wall_extra", false);
    // Only one format is initialised: either the offerwall, with client side callbacks set on the
    // shared config before initOfferwall, or rewarded video. The other format's flag is set to
    // done, so showInitFailure waits only on the requested one.
    if (showOfferwall) {
      supersonic.setOfferwallListener(offerwallListener);
      SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
      supersonic.initOfferwall(this, appKey, userId);
      offerwallDone = false;
      rewardedDone = true;
    } else {
      supersonic.setRewardedVideoListener(rewardedVideoListener);
      supersonic.initRewardedVideo(this, appKey, userId);
      offerwallDone = true;
      rewardedDone = false;
    }
    // Progress stays visible while the SDK initialises, and the timeout started here is restarted
    // by later callbacks and stopped once an ad opens or starts.
    setProgressVisible(true);
    startTimeOut(4, 101);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (supersonic != null) {
      supersonic.onResume(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (supersonic != null) {
      supersonic.onPause(this);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (supersonic != null) {
    }
  }

  /**
   * Checks rewarded video, then interstitial, then offerwall, shows the first one that is ready,
   * and restarts the timeout. If none is ready, it hides progress and either shows a dialog whose
   * click closes with 4 and 101, or closes at once when showErrorAlert is false. Nothing happens
   * once finished is set.
   */
  private void showAvailableAd() {
    if (!finished) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "verifyInitAds");
          if (supersonic.isRewardedVideoAvailable()) {
            adShowing = true;
            setProgressVisible(false);
            supersonic.showRewardedVideo("Your placement name here");
            startTimeOut(4, 101);
          } else if (supersonic.isInterstitialReady()) {
            adShowing = true;
            setProgressVisible(false);
            supersonic.showInterstitial();
            startTimeOut(4, 101);
          } else if (supersonic.isOfferwallAvailable()) {
            adShowing = true;
            setProgressVisible(false);
            supersonic.showOfferwall();
            startTimeOut(4, 101);
          } else {
            setProgressVisible(false);
            if (showErrorAlert) {
              String message = getString(R.string.error_ad_not_available);
              // The offerwall request gets its own not-available message in place of the general
              // one.
              if (showOfferwall) {
                message = getString(R.string.error_offer_wall_not_available);
              }
              showDialog(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  closeWithResult(4, 101);
                }
              });
            } else {
              closeWithResult(4, 101);
            }
          }
        }
      });
    }
  }

  /**
   * Attaches the summed credits as "offer_wall_credits" only when they are above zero, so a
   * rewarded video that ends with no credits closes with 100 and no result intent. Progress is
   * shown again before closing.
   */
  private void finishWithCredits() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (offerwallCredits > 0) {
          Intent resultData = new Intent();
          resultData.putExtra("offer_wall_credits", offerwallCredits);
          setResultIntent(resultData);
        }
        setProgressVisible(true);
        closeWithResult(4, 100);
      }
    });
  }

  /**
   * Same result handling as finishWithCredits, except that the progress indicator is left as it
   * is.
   */
  private void finishWithRewards() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (offerwallCredits > 0) {
          Intent resultData = new Intent();
          resultData.putExtra("offer_wall_credits", offerwallCredits);
          setResultIntent(resultData);
        }
        closeWithResult(4, 100);
      }
    });
  }

  /**
   * Acts only once interstitialDone, rewardedDone and offerwallDone are all true. For example, in
   * rewarded mode onRewardedVideoInitFail sets rewardedDone while onCreate already set the other
   * two, so the dialog or the close follows. With any flag still false, the call does nothing.
   */
  private void showInitFailure() {
    if (interstitialDone && rewardedDone && offerwallDone) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          setProgressVisible(false);
          if (showErrorAlert) {
            showDialog(R.string.error_ad_not_available, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                closeWithResult(4, 101);
              }
            });
          } else {
            closeWithResult(4, 101);
          }
        }
      });
    }
  }

  RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
    @Override
    public void onRewardedVideoInitSuccess() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onRewardedVideoInitSuccess");
          // Init success only restarts the timeout, and the ad is shown later from
          // onVideoAvailabilityChanged.
          startTimeOut(4, 101);
        }
      });
    }

    @Override
    public void onRewardedVideoInitFail(final SupersonicError error) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onRewardedVideoInitFail : " + error.toString());
          int errorCode = error.getErrorCode();
          String errorMessage = error.getErrorMessage();
          // Marks rewarded video as done before showInitFailure checks all the flags.
          rewardedDone = true;
          showInitFailure();
        }
      });
    }

    @Override
    public void onRewardedVideoAdOpened() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onRewardedVideoAdOpened");
          // Once the ad has opened, the timeout is stopped so it cannot close the screen during
          // playback.
          stopTimeOut();
        }
      });
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onVideoAvailabilityChanged(final boolean available) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onVideoAvailabilityChanged : " + available);
          // Runs for either value of available, because showAvailableAd checks each format itself
          // and closes when none is ready.
          showAvailableAd();
        }
      });
    }

    @Override
    public void onVideoStart() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onVideoStart");
          stopTimeOut();
        }
      });
    }

    @Override
    public void onVideoEnd() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onVideoEnd");
          // Both video end and the reward callback close with 100, whichever of them runs first.
          finishWithCredits();
        }
      });
    }

    @Override
    public void onRewardedVideoAdRewarded(final Placement placement) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          String rewardName = placement.getRewardName();
          int rewardAmount = placement.getRewardAmount();
          Logger.logError(tag, "onRewardedVideoAdRewarded: rewardName=" + rewardName +
              ", rewardAmount=" + rewardAmount);
          finishWithRewards();
        }
      });
    }

    @Override
    public void onRewardedVideoShowFail(final SupersonicError error) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onRewardedVideoShowFail" + error.toString());
          // No flag is set here, so this closes only if every done flag was already true.
          showInitFailure();
        }
      });
    }
  };

  OfferwallListener offerwallListener = new OfferwallListener() {
    @Override
    public void onOfferwallInitSuccess() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onOfferwallInitSuccess");
          // Init success tries to show the offerwall at once and then restarts the timeout.
          showAvailableAd();
          startTimeOut(4, 101);
        }
      });
    }

    @Override
    public void onOfferwallInitFail(final SupersonicError error) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onOfferwallInitFail : " + error.toString());
          offerwallDone = true;
          showInitFailure();
          // The timeout is stopped after the failure path has started, so it does not fire a
          // second close.
          stopTimeOut();
        }
      });
    }

    @Override
    public void onOfferwallOpened() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onOfferwallOpened");
          stopTimeOut();
        }
      });
    }

    @Override
    public void onOfferwallShowFail(final SupersonicError supersonicError) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onOfferwallShowFail : " + supersonicError.toString());
          showInitFailure();
        }
      });
    }

    @Override
    public boolean onOfferwallAdCredited(final int credits, final int totalCredits, final boolean totalCreditsFlag) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onOfferwallAdCredited : " + credits + " ," + totalCredits + " ," + totalCreditsFlag);
          // Adds to the value, so calls with 5 and then 3 credits leave 8.
          offerwallCredits += credits;
        }
      });
      // Returns true straight away, before the posted addition has run on the UI thread.
      return true;
    }

    @Override
    public void onGetOfferwallCreditsFail(final SupersonicError error) {
    }

    @Override
    public void onOfferwallClosed() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onOfferwallClosed");
          // Closing the offerwall ends the screen with whatever credits have been summed so far.
          finishWithCredits();
        }
      });
    }
  };

  /**
   * A successful init calls showAvailableAd, and an init failure sets interstitialDone and runs
   * showInitFailure. The other callbacks have empty bodies.
   */
  InterstitialListener interstitialListener = new InterstitialListener() {
    @Override
    public void onInterstitialInitSuccess() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onInterstitialAvailability : " + true);
          showAvailableAd();
        }
      });
    }

    @Override
    public void onInterstitialReady() {
    }

    @Override
    public void onInterstitialInitFailed(final SupersonicError error) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError(tag, "onInterstitialInitFail : " + error.toString());
          interstitialDone = true;
          showInitFailure();
        }
      });
    }

    @Override
    public void onInterstitialLoadFailed(final SupersonicError error) {
    }

    @Override
    public void onInterstitialOpen() {
    }

    @Override
    public void onInterstitialClose() {
    }

    @Override
    public void onInterstitialShowSuccess() {
    }

    @Override
    public void onInterstitialShowFailed(final SupersonicError error) {
    }

    @Override
    public void onInterstitialClick() {
    }
  };
}
