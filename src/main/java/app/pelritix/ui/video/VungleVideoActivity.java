/*
 * Plays one Vungle ad and closes through closeWithResult with 3 and a result code. onCreate
 * initialises the SDK with the vungle_id string, registers the listener, and starts progress and a
 * timeout. The first playable change before any ad has started calls playAd. onAdStart hides
 * progress and stops the timeout. onAdEnd closes with 100 or 101, and onAdUnavailable shows a
 * dialog or closes with 101. Pause, resume and destroy are forwarded to the SDK.
 */
package app.pelritix.ui.video;

import android.content.DialogInterface;
import android.os.Bundle;

import app.pelritix.R;
import app.pelritix.util.Logger;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

public class VungleVideoActivity extends BaseVideoActivity {

  /**
   * Singleton SDK handle shared by init, play and the lifecycle calls.
   */
  final VunglePub vunglePub = VunglePub.getInstance();
  /**
   * Latest isComplete value from onVideoView. onAdEnd bases its result on this field rather than
   * on its own completedView argument.
   */
  private boolean completeViewed = false;
  /**
   * Set in onAdStart so that later playable changes do not start a second ad.
   */
  private boolean adStarted = false;

  @Override
  protected Class getActivityClass() {
    return VungleVideoActivity.class;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String vungleId = getString(R.string.vungle_id);
    vunglePub.init(this, vungleId);
    vunglePub.setEventListeners(eventListener);
    setProgressVisible(true);
    // The timeout runs until onAdStart, a playable change or onAdUnavailable stops it.
    startTimeOut(3, 101);
  }

  @Override
  protected void onPause() {
    super.onPause();
    vunglePub.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    vunglePub.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the listener registered in onCreate.
    vunglePub.clearEventListeners();
  }

  private final EventListener eventListener = new EventListener() {
    @Override
    public void onVideoView(boolean isComplete, int watchedMillis, int playDurationMilliSeconds)
    {
      completeViewed = isComplete;
    }

    @Override
    public void onAdStart() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          adStarted = true;
          Logger.logError("VungleActivity", "adStart");
          stopTimeOut();
          setProgressVisible(false);
        }
      });
    }

    @Override
    public void onAdEnd(boolean completedView) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError("VungleActivity", "adEnd CompleteView " + completeViewed);
          // If onVideoView last reported complete, this calls closeWithResult(3, 100), and
          // otherwise closeWithResult(3, 101).
          closeWithResult(3,
              completeViewed ? 100 : 101);
        }
      });
    }

    @Override
    public void onAdPlayableChanged(final boolean isAdPlayable) {
      // Returns without posting anything when the screen has already finished.
      if (finished) {
        return;
      }
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Plays only on a change to playable, only before any ad has started, and only while
          // the screen has not finished in the meantime.
          if (isAdPlayable && !adStarted && !finished) {
            Logger.logError("VungleActivity", "playable " + isAdPlayable);
            stopTimeOut();
            final AdConfig globalAdConfig = new AdConfig();
            // Orientation follows the video for this play.
            globalAdConfig.setOrientation(Orientation.matchVideo);
            vunglePub.playAd(globalAdConfig);
          }
        }
      });
    }

    @Override
    public void onAdUnavailable(final String reason) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Logger.logError("VungleActivity", reason);
          stopTimeOut();
          setProgressVisible(false);
          // On the dialog path the screen closes only after the click, and without showErrorAlert
          // it closes with 101 at once.
          if (showErrorAlert) {
            showDialog(R.string.error_ad_not_available, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                closeWithResult(3, 101);
              }
            });
          } else {
            closeWithResult(3, 101);
          }
        }
      });
    }
  };
}
