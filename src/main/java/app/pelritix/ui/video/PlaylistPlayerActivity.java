/*
 * Plays a list of videos one after another and shows interstitial or rewarded ads from four
 * networks between items. onCreate reads the list and start index, startVideo puts a YouTube or
 * ExoPlayer fragment in place and preloads every network, and when onAdClosed arrives with the
 * controls hidden a countdown ends in playAds, which shows one ready network. Each finished,
 * timed-out or failed ad re-launches this activity with an extra that onNewIntent turns into
 * another playAds round or the next startVideo, and adsPlayCount limits the rounds per item. SDK
 * callbacks are moved to the UI thread and share the ready and failed flags below with the Handler
 * tasks.
 */
package app.pelritix.ui.video;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.R;
import app.pelritix.data.VideoData;
import app.pelritix.fragment.BaseVideoFragment;
import app.pelritix.ui.video.exoplayer2.ExoPlayerFragment;
import app.pelritix.ui.video.youtube.YouTubeFailureRecoveryActivity;
import app.pelritix.ui.video.youtube.YoutubePlayerFragment;
import app.pelritix.util.Logger;
import app.pelritix.util.UserPreferences;
import app.pelritix.util.YouTubeUtil;
import app.pelritix.util.image.ImageCache;
import app.pelritix.util.image.ImageFetcher;
import app.pelritix.util.image.RecyclingImageView;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.google.android.youtube.player.YouTubePlayer;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.volley.toolbox.NetworkImageView;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the VideoCallbacks target for the player fragments and as the click listener for the
 * navigation controls. The YouTube base class calls back into getPlayerProvider and
 * onInitializationSuccess.
 */
public class PlaylistPlayerActivity extends YouTubeFailureRecoveryActivity implements View.OnClickListener, VideoCallbacks {

    /**
     * Ad objects for three networks. MoPub and AerServ instances are torn down and rebuilt for
     * every item in preloadAds, and supersonic is fetched from SupersonicFactory.getInstance on
     * each preload. AdColony is used only through static calls, so it has no field.
     */
    private Supersonic supersonic;
    private AerServInterstitial aerServAd;
    private MoPubInterstitial mopubAd;

    /**
     * Per-network state for the current item. Ready means an ad is loaded and Failed means loading
     * failed. preloadAds clears both at the start of every item.
     */
    private boolean aerServReady;
    private boolean aerServFailed;
    /**
     * A ShowFailed flag removes that network from every playAds pick. A show failure or a timeout
     * sets it, and startVideo or a completed ad from that same network clears it.
     */
    private boolean aerServShowFailed;

    private boolean mopubReady;
    private boolean mopubFailed;
    private boolean mopubShowFailed;

    private boolean superSonicReady;
    /**
     * SuperSonic's load-failure flag, which plays the same part in the preload-wait check as
     * aerServFailed and mopubFailed.
     */
    private boolean superSonicInitFailed;
    private boolean superSonicShowFailed;

    private boolean adColonyReady;
    private boolean adColonyPending;
    private boolean adColonyShowFailed;

    /**
     * Round flags. adsPreloadWaiting allows one deferred retry after the countdown, and adsFailed
     * and adsShowFailed latch the first failure report. adsShowFailed is reset at the start of
     * each playAds.
     */
    private boolean adsPreloadWaiting;
    private boolean adsFailed;
    private boolean adsShowFailed;

    /**
     * adsDone stops one ad from being counted twice. adsStartTime marks when preloading began for
     * the item and bounds the preload wait. adsPlayCount counts the ad outcomes for the item and
     * is reset in startVideo.
     */
    private boolean adsDone;
    private long adsStartTime;
    private int adsPlayCount;

    private ViewGroup contentContainer;
    private RecyclingImageView thumbnailView, nextThumbnailView;
    private NetworkImageView networkThumbnailView, nextNetworkThumbnailView;
    private ImageView prevImageView, nextImageView;
    private Button prevButton, nextButton;
    private TextView closeLabel;
    private TextView countdownLabel;
    private ProgressBar progressBar;
    /**
     * Created on first use in startNextCountdown and restarted for later items rather than
     * rebuilt.
     */
    private CountDownTimer countDownTimer;

    /**
     * Index into playlist of the item being played. Once that item's countdown has begun, it
     * already points at the next item, which is why the prev button subtracts one.
     */
    private int currentIndex;
    private ArrayList<VideoData> playlist;
    private Handler handler;
    /**
     * Time of the last accepted touch, used to throttle the touch handler to one call per 100 ms.
     */
    private long lastTouchTime;
    private ImageFetcher imageLoader;
    /**
     * True from the start of a countdown until an ad completes or the next video starts. A
     * completed ad credits a watched video only while this is set.
     */
    private boolean videoWatchPending;
    /**
     * Running total read from UserPreferences in onCreate and written back each time an ad credits
     * a watched video.
     */
    private int watchedVideoCount;
    /**
     * Built lazily by showDialog and shared by every message and error dialog.
     */
    private AlertDialog adsDialog;
    /**
     * Set in onDestroy and checked at the entry of startVideo, preloadAds, playAds and
     * onAdsCompleted.
     */
    private boolean destroyed;

    /**
     * When run, stops the countdown, hides the spinner, resumes the idle fragment and shows the
     * warning dialog. Its button calls onAdReady and pauses the video again if the controls are
     * hidden. cancelDialogTask removes it from the handler.
     */
    private Runnable dialogTask = new Runnable() {
        @Override
        public void run() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            progressBar.setVisibility(View.INVISIBLE);
            resumeVideo();
            showDialog(getString(R.string.ads_message_warning), R.string.ads_button_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAdReady();
                    if (!isControlsVisible()) {
                        pauseVideo();
                    }
                }
            });
        }
    };

    /**
     * adsShowing is true from the moment playAds calls a network's show until that ad completes or
     * times out, and onAdsPlayableChanged skips playAds while it is set. countdownFinished gates
     * playAds: until the countdown, onNewIntent or a show failure sets it, playAds only logs.
     */
    private boolean adsShowing = false;
    private boolean countdownFinished = false;

    /**
     * Picks the first network playAds tries, with each of the four equally likely.
     */
    private Random random = new Random();
    /**
     * SuperSonic callbacks. Each body is re-posted with runOnUiThread, so the flags read by
     * playAds and the Handler tasks are only written on the main thread. Opening or starting a
     * video cancels the show timeout. Close, end and rewarded each report completion, and
     * onAdsCompleted counts only the first.
     */
    private RewardedVideoListener superSonicListener = new RewardedVideoListener() {

        @Override
        public void onRewardedVideoInitSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.logError("DevTag","SuperSonic onRewardedVideoInitSuccess");
                }
            });
        }

        @Override
        public void onRewardedVideoInitFail(final SupersonicError supersonicError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Records the load failure so the preload-wait check in playAds no longer
                    // counts SuperSonic as a reason to wait.
                    superSonicInitFailed = true;
                    onAdsFailed("ADS_SUPERSONIC");
                    Logger.logError("DevTag","SuperSonic onRewardedVideoInitFail : " + supersonicError.toString());
                }
            });
        }

        @Override
        public void onRewardedVideoAdOpened() {
            runOnUiThread(new Runnable() {
                public void run() {
                    Logger.logError("DevTag","SuperSonic onRewardedVideoAdOpened");
                    // The ad is on screen, so the 7-second no-show timeout no longer applies.
                    stopTimeOutAdsTask();
                    startAutoCloseAdsTask("ADS_SUPERSONIC");
                }
            });
        }

        @Override
        public void onRewardedVideoAdClosed() {
            runOnUiThread(new Runnable() {
                public void run() {
                    Logger.logError("DevTag","SuperSonic onRewardedVideoAdClosed");
                    onAdsCompleted("ADS_SUPERSONIC");
                }
            });
        }

        @Override
        public void onVideoAvailabilityChanged(final boolean available) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Logger.logError("DevTag","SuperSonic onVideoAvailabilityChanged : " + available);
                    // Availability can also turn false. playAds reads this flag directly, and
                    // onAdsPlayableChanged runs a new pick only when no ad is showing.
                    superSonicReady = available;
                    onAdsPlayableChanged();
                }
            });
        }

        @Override
        public void onVideoStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.logError("DevTag","SuperSonic onVideoStart");
                    stopTimeOutAdsTask();
                }
            });
        }

        @Override
        public void onVideoEnd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.logError("DevTag","SuperSonic onVideoEnd");
                    onAdsCompleted("ADS_SUPERSONIC");
                }
            });
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAdsCompleted("ADS_SUPERSONIC");
                }
            });
        }

        @Override
        public void onRewardedVideoShowFail(final SupersonicError supersonicError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.logError("DevTag","SuperSonic onRewardedVideoShowFail" + supersonicError.toString());
                    onAdsShowFailed("ADS_SUPERSONIC");
                }
            });
        }

    };
    /**
     * MoPub callbacks. The loaded event sets the ready flag only if the interstitial confirms it,
     * a failure records a load failure, the shown event cancels the show timeout, and dismissal
     * counts as completion. Clicks are ignored.
     */
    private MoPubInterstitial.InterstitialAdListener mopubListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(final MoPubInterstitial interstitial) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitial.isReady()) {
                        mopubReady = true;
                        Logger.logError("DevTag","Mopub isReady");
                        onAdsPlayableChanged();
                    }
                }
            });
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, final MoPubErrorCode errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mopubFailed = true;
                    onAdsFailed("ADS_MOPUB");
                }
            });
        }

        @Override
        public void onInterstitialShown(final MoPubInterstitial interstitial) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Logger.logError("DevTag MopubActivity", "Mopub Ads Show");
                    stopTimeOutAdsTask();
                    startAutoCloseAdsTask("ADS_MOPUB");
                }
            });
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            runOnUiThread(new Runnable() {
                public void run() {
                    onAdsCompleted("ADS_MOPUB");
                }
            });
        }
    };

    /**
     * A single listener dispatches by event type. PRELOAD_READY marks the interstitial ready,
     * AD_LOADED cancels the show timeout, and completed, dismissed or rewarded events report
     * completion. All other events are ignored.
     */
    AerServEventListener aerServListener = new AerServEventListener() {

        @Override
        public void onAerServEvent(AerServEvent event, final List args) {
            switch (event) {
                case AD_FAILED:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Reads the first argument only for the log line, so an empty args
                            // list would throw here.
                            Logger.logError("DevTag AerServActivity", args.get(0).toString());
                            aerServFailed = true;
                            // Before PRELOAD_READY this is a failed load, which only sets flags as
                            // MoPub's and SuperSonic's do; after it, a failed show, retried at once
                            // with AerServ excluded.
                            if (aerServReady) {
                                onAdsShowFailed("ADS_AERSERV");
                            } else {
                                onAdsFailed("ADS_AERSERV");
                            }
                        }
                    });
                    break;
                case AD_LOADED:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Treated like a start event: the ad has loaded after show, so the
                            // no-show timeout is cancelled.
                            stopTimeOutAdsTask();
                        }
                    });
                    break;
                case PRELOAD_READY:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logError("DevTag AerServActivity", "AerServ PRELOAD_READY");
                            aerServReady = true;
                            onAdsPlayableChanged();
                        }
                    });
                    break;
                // Several of these events can arrive for one ad. The first one clears adsShowing,
                // so onAdsCompleted ignores the rest.
                case AD_COMPLETED:
                case AD_DISMISSED:
                case VC_REWARDED:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Logger.logError("DevTag AerServActivity", "AerServ Completed");
                            onAdsCompleted("ADS_AERSERV");
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * AdColony reports availability per zone, and zoneId is only logged, so any zone's change
     * updates the single ready flag.
     */
    private AdColonyAdAvailabilityListener adColonyAdListener = new AdColonyAdAvailabilityListener() {

        @Override
        public void onAdColonyAdAvailabilityChange(final boolean pAvailable, final String zoneId) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Logger.logError("DevTag", "ADS_ADCOLONY " + pAvailable + " " + zoneId);
                    // Only a loss of availability is reported. A gain just sets the flag and is
                    // picked up the next time playAds runs.
                    adColonyReady = pAvailable;
                    if (!adColonyReady) {
                        onAdsFailed("ADS_ADCOLONY");
                    }
                }
            });
        }

    };
    /**
     * The ad object is not inspected, so every finished attempt is passed to onAdsCompleted as a
     * completion. A start event cancels the show timeout instead.
     */
    private AdColonyAdListener adColonyListener = new AdColonyAdListener() {

        @Override
        public void onAdColonyAdAttemptFinished(final AdColonyAd ad) {
            runOnUiThread(new Runnable() {
                public void run() {
                    onAdsCompleted("ADS_ADCOLONY");
                }
            });
        }

        @Override
        public void onAdColonyAdStarted(final AdColonyAd ad) {
            runOnUiThread(new Runnable() {
                public void run() {
                    stopTimeOutAdsTask();
                    startAutoCloseAdsTask("ADS_ADCOLONY");
                }
            });
        }
    };

    /**
     * PRELOAD_WAIT_MILLIS is both the delay before the deferred retry and the longest time since
     * preloadAds began that playAds still chooses to wait. For example, a countdown that ends 3 s
     * after preloading began may wait, while one that ends at 8 s cannot.
     */
    private static final long PRELOAD_WAIT_MILLIS = TimeUnit.SECONDS.toMillis(5);
    private static final long AUTO_CLOSE_MILLIS = TimeUnit.SECONDS.toMillis(20);

    /**
     * Runs after the 5-second wait. It clears the wait flag so playAds cannot wait again, and
     * because countdownFinished is still true it shows a ready ad or falls through to AdColony or
     * the next video.
     */
    private Runnable preloadTask = new Runnable() {

        @Override
        public void run() {
            Logger.logError("DevTag", "run PreloadTask");
            adsPreloadWaiting = false;
            playAds();
        }
    };

    /**
     * Each is a single instance, so removeCallbacks on it cancels any pending run. timeOutTask
     * carries the network it guards in adsType.
     */
    private TimeOutAdsTask timeOutTask = new TimeOutAdsTask();
    private AutoCloseAdsTask autoCloseTask = new AutoCloseAdsTask();
    /**
     * Re-launches this activity with SHOULD_FINISH_EXTRA, which onNewIntent turns into
     * finishWithResult. stopWaitForAdsAndFinishTask removes it from the handler.
     */
    private Runnable waitFinishTask = new Runnable() {

        @Override
        public void run() {
            Logger.logError("DevTag", "run mWaitForAdsAndFinishTask");
            Intent intent = new Intent(PlaylistPlayerActivity.this, PlaylistPlayerActivity.class);
            intent.putExtra("SHOULD_FINISH_EXTRA", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    };

    /**
     * Wires the views and the thumbnail cache, restores the playlist and index, and loads the
     * watched count. It then starts the first video, or finishes when there is nothing to play.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        contentContainer = (ViewGroup) findViewById(R.id.content_container);
        // Touches on the controls overlay are consumed by returning true, so they never reach the
        // player below. At most one touch per 100 ms calls onAdReady; for example, touches at 0,
        // 50 and 120 ms make two calls.
        contentContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTouchTime >= 100) {
                    onAdReady();
                    lastTouchTime = currentTime;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                }
                return true;
            }
        });

        thumbnailView = (RecyclingImageView) findViewById(R.id.iv_prev_thumbnail);
        networkThumbnailView = (NetworkImageView) findViewById(R.id.niv_prev_thumbnail);
        prevImageView = (ImageView) findViewById(R.id.iv_prev);
        nextThumbnailView = (RecyclingImageView) findViewById(R.id.iv_next_thumbnail);
        nextNetworkThumbnailView = (NetworkImageView) findViewById(R.id.niv_next_thumbnail);
        nextImageView = (ImageView) findViewById(R.id.iv_next);
        prevButton = (Button) findViewById(R.id.btn_prev);
        nextButton = (Button) findViewById(R.id.btn_next);
        closeLabel = (TextView) findViewById(R.id.tv_close);
        countdownLabel = (TextView) findViewById(R.id.tv_countdown);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        closeLabel.setOnClickListener(this);
        nextImageView.setOnClickListener(this);
        prevImageView.setOnClickListener(this);

        handler = new Handler();
        // Thumbnails for non-YouTube items go through this fetcher, whose memory cache is sized by
        // the 0.25 share and registered with the fragment manager.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
        cacheParams.setMemCacheSizePercent(0.25f);
        imageLoader = new ImageFetcher(this, 150);
        imageLoader.addImageCache(getFragmentManager(), cacheParams);

        // Saved state is used only when both keys are present. A bundle with just one of them
        // falls back to the intent extras, which use the same key names.
        if (savedInstanceState != null && savedInstanceState.containsKey("content_position")
                && savedInstanceState.containsKey("content_list_videos_extra")) {
            currentIndex = savedInstanceState.getInt("content_position", 0);
            playlist = savedInstanceState.getParcelableArrayList("content_list_videos_extra");
        } else {
            Intent intent = getIntent();
            currentIndex = intent.getIntExtra("content_position", 0);
            playlist = intent.getParcelableArrayListExtra("content_list_videos_extra");
        }
        // Shared total across playlists, kept in UserPreferences and advanced in onAdsCompleted.
        watchedVideoCount = getUserData().getWatchedVideosInPlaylist();
        Logger.logError("DevTag", "mWatchedVideosInPlaylist " + watchedVideoCount);

        // A missing or empty list, or an index at or past the end, finishes at once. A negative
        // index passes this check, but startVideo then returns without loading anything.
        if (playlist != null && playlist.size() > 0 && currentIndex < playlist.size()) {
            onAdReady();
            startVideo();
        } else {
            Logger.logError("DevTag", "Data is empty!");
            finish();
        }
    }

    /**
     * Saves the index and list under the intent keys, so onCreate resumes the same position after
     * recreation, including an index the countdown has already advanced.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("content_position", currentIndex);
        outState.putParcelableArrayList("content_list_videos_extra", playlist);
    }

    /**
     * Next plays currentIndex as it is, because startNextCountdown and onAdError have already
     * advanced it, while prev steps back to the item just finished. For example, after item 0 ends
     * the index is 1, so next plays 1 and prev plays 0. Close finishes with result 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev:
            case R.id.iv_prev:
                currentIndex--;
                startVideo();
                break;
            case R.id.btn_next:
            case R.id.iv_next:
                startVideo();
                break;
            case R.id.tv_close:
                finishWithResult(1, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.logError("DevTag", "onActivityResult");
    }

    /**
     * Returns null when the current item has no matching fragment or that fragment reports that it
     * is playing.
     */
    @Override
    protected YouTubePlayer.Provider getPlayerProvider() {
        BaseVideoFragment videoFragment = getCurrentFragment();
        return videoFragment != null ? videoFragment.getPlayerProvider() : null;
    }

    @Override
    public void onAdReady() {

    }

    public void cancelDialogTask() {
        handler.removeCallbacks(dialogTask);
    }

    /**
     * Starts the next-item countdown only while the controls are hidden, so a repeat report during
     * the countdown screen does not advance the index a second time.
     */
    @Override
    public void onAdClosed() {
        if (!isControlsVisible()) {
            startNextCountdown();
        }
    }

    /**
     * Skips a failed item only while the controls are hidden. It advances the index and then shows
     * either the finished dialog at the list end, or an error message with the controls and both
     * thumbnails. No countdown starts and videoWatchPending is left as it is, so the user picks
     * the next step with prev or next.
     */
    @Override
    public void onAdError() {
        if (!isControlsVisible()) {
            currentIndex++;
            // For example, with three items and index 2, the index becomes 3, which equals size,
            // so the finish dialog appears and its button finishes with result 1.
            if (currentIndex == playlist.size()) {
                showMessageWithAction(R.string.videos_finished, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult(1, 1);
                    }
                });
            } else {
                showMessageRes(R.string.exo_player_error);
                contentContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                countdownLabel.setText("");
                // currentIndex - 1 is the item that just failed, shown on the prev side;
                // currentIndex is the one the next button will play.
                VideoData prevVideoData = playlist.get(currentIndex - 1);
                VideoData videoData = playlist.get(currentIndex);

                // YouTube items get a remote thumbnail URL through the application's image loader,
                // while other items pass their own video URL to ImageFetcher. Only one of each
                // pair of views is left visible.
                if (YouTubeUtil.isYouTubeUrl(prevVideoData.getUrl())) {
                    thumbnailView.setVisibility(View.GONE);
                    networkThumbnailView.setVisibility(View.VISIBLE);
                    networkThumbnailView.setImageUrl(
                            YouTubeUtil.getThumbnailUrl(prevVideoData.getUrl()), JustRewardApplication.getInstance().getImageLoader());
                } else {
                    thumbnailView.setVisibility(View.VISIBLE);
                    networkThumbnailView.setVisibility(View.GONE);
                    imageLoader.loadImage(prevVideoData.getUrl(), thumbnailView);
                }

                if (YouTubeUtil.isYouTubeUrl(videoData.getUrl())) {
                    nextThumbnailView.setVisibility(View.GONE);
                    nextNetworkThumbnailView.setVisibility(View.VISIBLE);
                    nextNetworkThumbnailView.setImageUrl(
                            YouTubeUtil.getThumbnailUrl(videoData.getUrl()), JustRewardApplication.getInstance().getImageLoader());
                } else {
                    nextThumbnailView.setVisibility(View.VISIBLE);
                    nextNetworkThumbnailView.setVisibility(View.GONE);
                    imageLoader.loadImage(videoData.getUrl(), nextThumbnailView);
                }
            }
        }
    }

    /**
     * Only taskResult becomes the activity result, and every caller here passes 1.
     */
    @Override
    public void finishWithResult(int playResult, int taskResult) {
        setResult(taskResult);
        finish();
    }

    /**
     * Advances to the next item and marks it as pending credit. It then either finishes at the
     * list end, or shows the controls, both thumbnails and a countdown whose end calls playAds.
     */
    private void startNextCountdown() {
        currentIndex++;
        videoWatchPending = true;
        // For example, after the last of three items the index becomes 3, which equals size, so
        // the activity finishes with result 1 and no ad round runs.
        if (currentIndex == playlist.size()) {
            finishWithResult(1, 1);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            VideoData prevVideoData = playlist.get(currentIndex - 1);
            VideoData videoData = playlist.get(currentIndex);

            // Same thumbnail choice as in onAdError: the item just played goes on the prev side
            // and the upcoming item on the next side.
            if (YouTubeUtil.isYouTubeUrl(prevVideoData.getUrl())) {
                thumbnailView.setVisibility(View.GONE);
                networkThumbnailView.setVisibility(View.VISIBLE);
                networkThumbnailView.setImageUrl(
                        YouTubeUtil.getThumbnailUrl(prevVideoData.getUrl()), JustRewardApplication.getInstance().getImageLoader());
            } else {
                thumbnailView.setVisibility(View.VISIBLE);
                networkThumbnailView.setVisibility(View.GONE);
                imageLoader.loadImage(prevVideoData.getUrl(), thumbnailView);
            }

            if (YouTubeUtil.isYouTubeUrl(videoData.getUrl())) {
                nextThumbnailView.setVisibility(View.GONE);
                nextNetworkThumbnailView.setVisibility(View.VISIBLE);
                nextNetworkThumbnailView.setImageUrl(
                        YouTubeUtil.getThumbnailUrl(videoData.getUrl()), JustRewardApplication.getInstance().getImageLoader());
            } else {
                nextThumbnailView.setVisibility(View.VISIBLE);
                nextNetworkThumbnailView.setVisibility(View.GONE);
                imageLoader.loadImage(videoData.getUrl(), nextThumbnailView);
            }

            // The label starts at 3, and each tick shows the remaining time in whole seconds,
            // truncated, so 2999 ms shows 2.
            countdownLabel.setText("3");
            if (countDownTimer == null) {
                countDownTimer = new CountDownTimer(4000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        countdownLabel.setText(String.valueOf(millisUntilFinished / 1000));
                    }

                    // Setting adsPreloadWaiting lets this first playAds of the round defer once if
                    // no network is ready yet. countdownFinished unlocks playAds itself.
                    public void onFinish() {
                        adsPreloadWaiting = true;
                        countdownFinished = true;
                        playAds();
                    }
                };
            }
            countDownTimer.start();
        }
    }

    /**
     * A visible overlay is the shared signal that the current item has ended or failed. onAdClosed
     * and onAdError do nothing while it is showing.
     */
    private boolean isControlsVisible() {
        return contentContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Also drops any pending watch credit, so moving to another item before an ad completes earns
     * none.
     */
    private void hideControls() {
        videoWatchPending = false;
        contentContainer.setVisibility(View.GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Plays playlist[currentIndex], then resets the per-item ad state and starts preloading for
     * the next break. A destroyed activity, or an invalid list or index, returns before anything
     * changes.
     */
    private void startVideo() {
        if (destroyed) {
            Logger.logError("DevTag", "destroy");
            return;
        }

        Logger.logError("DevTag", "startVideo");
        if (playlist == null || playlist.size() == 0 || currentIndex < 0 || currentIndex >= playlist.size()) {
            Logger.logError("DevTag", "startVideo invalid data");
            return;
        }
        Logger.logError("DevTag", "Position " + currentIndex);
        hideControls();

        VideoData videoData = playlist.get(currentIndex);
        // A null result covers both a missing fragment and one that is playing. In either case a
        // new fragment replaces whatever is in container_main.
        BaseVideoFragment page = getCurrentFragment();
        if (page == null) {
            BaseVideoFragment newFragment;
            String tag;
            // The URL decides the fragment type and its tag, and getCurrentFragment recomputes the
            // same tag to find the fragment later.
            if (YouTubeUtil.isYouTubeUrl(videoData.getUrl())) {
                newFragment = new YoutubePlayerFragment();
                tag = "YoutubePlayerFragment";
            } else {
                newFragment = new ExoPlayerFragment();
                tag = ExoPlayerFragment.TAG;
            }

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Bundle args = new Bundle();
            args.putParcelable("content_data", videoData);
            newFragment.setArguments(args);
            ft.replace(R.id.container_main, newFragment, tag);
            ft.commit();
        } else {
            // An existing idle fragment is reused. A paused one gets onVideoCompleted; otherwise
            // the new item is loaded into it directly.
            if (page.isPaused()) {
                Logger.logError("DevTag", "Init Player");
                page.onVideoCompleted();
            } else {
                page.loadVideo(videoData);
            }
        }

        countdownFinished = false;
        adsShowing = false;

        // Clearing the show failures makes every network eligible again for this item's ad breaks.
        superSonicShowFailed = false;
        aerServShowFailed = false;
        mopubShowFailed = false;
        adColonyShowFailed = false;

        adsPlayCount = 0;

        // Removes any timers left from the previous item's ad round so they cannot fire into the
        // new one.
        stopTimeOutAdsTask();
        stopAutoCloseAdsTask();
        stopPreloadAdsTask();
        stopWaitForAdsAndFinishTask();

        // Starts loading every network now, while the video plays, so ads have time to become
        // ready before the countdown ends.
        preloadAds();
    }

    private void pauseVideo() {
        BaseVideoFragment videoFragment = getCurrentFragment();
        if (videoFragment != null) {
            videoFragment.onVideoPaused();
        }
    }

    private void resumeVideo() {
        BaseVideoFragment videoFragment = getCurrentFragment();
        if (videoFragment != null) {
            videoFragment.onVideoResumed();
        }
    }

    /**
     * Looks the fragment up by the tag that matches the current item's URL type, and returns it
     * only if it is a BaseVideoFragment that is not playing. currentIndex must be a valid index,
     * or playlist.get throws.
     */
    private BaseVideoFragment getCurrentFragment() {
        String tag = YouTubeUtil.isYouTubeUrl(playlist.get(currentIndex).getUrl()) ? "YoutubePlayerFragment" : ExoPlayerFragment.TAG;
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        return fragment instanceof BaseVideoFragment && !((BaseVideoFragment) fragment).isPlaying() ? (BaseVideoFragment) fragment : null;
    }

    /**
     * The dialog is built on the first call and reused afterwards, and neither the back key nor an
     * outside touch can dismiss it. The positive button dismisses it and then forwards to the
     * listener captured when it was built, if there was one.
     */
    public void showDialog(String text, int action, final DialogInterface.OnClickListener listener) {
        if (adsDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(action, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            adsDialog = builder.create();
            adsDialog.setCancelable(false);
            adsDialog.setCanceledOnTouchOutside(false);
        }
        adsDialog.setMessage(text);
        adsDialog.show();
    }

    @Override
    public void showErrorDialog(String text, DialogInterface.OnClickListener listener) {
        showDialog(text, R.string.ads_ok_button, listener);
    }

    /**
     * Passes the initialized YouTube player to the current idle fragment; if none is found, the
     * player is not passed on.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restore) {
        BaseVideoFragment videoFragment = getCurrentFragment();
        if (videoFragment != null) {
            videoFragment.initPlayer(provider, player, restore);
        }
    }

    public void showMessage(String message) {
        showErrorDialog(message, null);
    }

    public void showMessageRes(int resId) {
        showMessage(getString(resId));
    }

    public void showMessageWithAction(int resId, DialogInterface.OnClickListener listener) {
        showErrorDialog(getString(resId), listener);
    }

    public UserPreferences getUserData() {
        return JustRewardApplication.getInstance().getUserPrefs();
    }

    /**
     * Stamps adsStartTime, clears the ready and failed flags for all four networks, and asks each
     * one to load. Results arrive later through the listeners, which call onAdsPlayableChanged or
     * onAdsFailed.
     */
    private void preloadAds() {
        if (destroyed) {
            Logger.logError("DevTag", "destroy");
            return;
        }

        adsStartTime = System.currentTimeMillis();

        aerServReady = false;
        aerServFailed = false;
        preloadAerServ();

        mopubReady = false;
        mopubFailed = false;
        preloadMoPub();

        adColonyReady = false;
        adColonyPending = false;
        preloadAdColony();

        superSonicReady = false;
        superSonicInitFailed = false;
        preloadSuperSonic();
    }

    /**
     * Shows at most one ad per call and does nothing until countdownFinished. It then resets the
     * round flags, tries a random network, and falls back to AerServ, MoPub and SuperSonic in that
     * order. After those come a single preload wait, then AdColony, and finally the next item
     * without an ad.
     */
    private void playAds() {
        if (destroyed) {
            Logger.logError("DevTag", "destroy");
            return;
        }

        if (!countdownFinished) {
            Logger.logError("DevTag", "playAds() wait for video completed");
        } else {
            stopPreloadAdsTask();
            adsDone = false;
            adsFailed = false;
            adsShowFailed = false;
            boolean adComplete;
            Logger.logError("DevTag", "playAds()");
            // Try a randomly chosen network first, then fall back to whichever one is loaded
            String failPriority;
            // nextInt(4) returns 0 to 3, one value per network, so the default branch is not
            // reached.
            int randomValue = random.nextInt(4);
            switch (randomValue) {
                case 0:
                    failPriority = "ADS_MOPUB";
                    break;
                case 1:
                    failPriority = "ADS_AERSERV";
                    break;
                case 2:
                    failPriority = "ADS_SUPERSONIC";
                    break;
                case 3:
                    failPriority = "ADS_ADCOLONY";
                    break;
                default:
                    failPriority = "ADS_MOPUB";
                    break;
            }

            // The random pick is used only if that network has an object, is ready and has not
            // failed to show for this item. Otherwise adComplete stays false and the fallback
            // chain below runs.
            if (failPriority == "ADS_MOPUB"
                    && mopubAd != null && mopubReady && !mopubShowFailed) {
                Logger.logError("DevTag", "show MoPub");
                adsShowing = true;
                // Every show starts the 7-second timeout, which the network's opened, shown,
                // started or loaded event cancels.
                startTimeOutAdsTask("ADS_MOPUB");
                mopubAd.show();
                adComplete = true;
            } else if (failPriority == "ADS_AERSERV"
                    && aerServAd != null && aerServReady && !aerServShowFailed) {
                Logger.logError("DevTag", "show AerServ");
                adsShowing = true;
                startTimeOutAdsTask("ADS_AERSERV");
                aerServAd.show();
                adComplete = true;
            } else if (failPriority == "ADS_SUPERSONIC"
                    && supersonic != null && superSonicReady && !superSonicShowFailed) {
                Logger.logError("DevTag", "show SuperSonic");
                adsShowing = true;
                startTimeOutAdsTask("ADS_SUPERSONIC");
                supersonic.showRewardedVideo("placement");
                adComplete = true;
            } else if (failPriority == "ADS_ADCOLONY"
                    && adColonyReady && !adColonyShowFailed) {
                Logger.logError("DevTag", "show AdColony");
                adsShowing = true;
                startTimeOutAdsTask("ADS_ADCOLONY");
                showAdColony();
                adComplete = true;
            } else {
                adComplete = false;
            }

            if (!adComplete) {
                Logger.logError("DevTag", "chooseFirstLoaded");
                if (aerServAd != null && aerServReady
                        && !aerServShowFailed) {
                    Logger.logError("DevTag", "show AerServ");
                    adsShowing = true;
                    startTimeOutAdsTask("ADS_AERSERV");
                    aerServAd.show();
                } else if (mopubAd != null && mopubReady
                        && !mopubShowFailed) {
                    Logger.logError("DevTag", "show MoPub");
                    adsShowing = true;
                    startTimeOutAdsTask("ADS_MOPUB");
                    mopubAd.show();
                } else if (supersonic != null && superSonicReady
                        && !superSonicShowFailed) {
                    Logger.logError("DevTag", "show SuperSonic");
                    adsShowing = true;
                    startTimeOutAdsTask("ADS_SUPERSONIC");
                    supersonic.showRewardedVideo("placement");
                } else if (adsPreloadWaiting && (!aerServFailed || !mopubFailed
                        || !superSonicInitFailed)
                        && System.currentTimeMillis() - adsStartTime < PRELOAD_WAIT_MILLIS) {
                    // Waits only if this round still allows it, at least one of AerServ, MoPub or
                    // SuperSonic has not failed to load, and preloading began under five seconds
                    // ago. The flag is cleared so the scheduled retry cannot wait a second time.
                    Logger.logError("DevTag", "wait for preload ads");
                    adsPreloadWaiting = false;
                    stopTimeOutAdsTask();
                    startPreloadAdsTask();
                } else {
                    // Nothing else is usable, so AdColony is tried last. Without it, the next item
                    // starts, because currentIndex already points there.
                    progressBar.setVisibility(View.VISIBLE);
                    countdownLabel.setText("");
                    if (adColonyReady && !adColonyShowFailed) {
                        Logger.logError("DevTag", "show AdColony");
                        adsShowing = true;
                        startTimeOutAdsTask("ADS_ADCOLONY");
                        showAdColony();
                    } else {
                        adsShowing = false;
                        startVideo();
                    }
                }
            }
        }
    }

    /**
     * The user id is the device id, or a fixed fallback when that is empty, cut to 60 characters;
     * for example, a 64-character id keeps its first 60. Readiness is read once right after init
     * and later updated by onVideoAvailabilityChanged.
     */
    private void preloadSuperSonic() {
        String supersonicUserId = getUserData().getDeviceId();
        if (TextUtils.isEmpty(supersonicUserId)) {
            supersonicUserId = "pelritix";
        }
        if (supersonicUserId.length() > 60) {
            supersonicUserId = supersonicUserId.substring(0, 60);
        }
        final String appKey = getString(R.string.supersonic_app_id);
        supersonic = SupersonicFactory.getInstance();
        supersonic.setRewardedVideoListener(superSonicListener);
        supersonic.initRewardedVideo(this, appKey, supersonicUserId);
        superSonicReady = supersonic.isRewardedVideoAvailable();
        Logger.logError("DevTag","preloadSuperSonic " + supersonic.isRewardedVideoAvailable());
    }

    private void preloadMoPub() {
        String adUnitId = getString(R.string.mopub_id);
        // A new interstitial is created and loaded for every item; the previous one is destroyed.
        if (mopubAd != null) {
            mopubAd.destroy();
        }
        mopubAd = new MoPubInterstitial(this, adUnitId);
        mopubAd.setInterstitialAdListener(mopubListener);
        mopubAd.load();
        // Takes the immediate isReady value; the loaded callback sets the flag again once loading
        // finishes.
        mopubReady = mopubAd.isReady();
        Logger.logError("DevTag","preloadMoPub " + mopubAd.isReady());
    }

    /**
     * Preloading is enabled in the config, and readiness arrives as PRELOAD_READY or AD_FAILED
     * through aerServListener. The previous instance is killed first so only one exists at a time.
     */
    private void preloadAerServ() {
        String appId = getString(R.string.aerserv_app_id);
        AerServConfig config = new AerServConfig(this, appId).setPreload(true).setTimeout(7000).setEventListener(aerServListener);
        if (aerServAd != null) {
            aerServAd.kill();
        }
        aerServAd = new AerServInterstitial(config);
        Logger.logError("DevTag","preloadAerServ");
    }

    /**
     * Configures AdColony with the app and zone ids from resources and registers the availability
     * listener. This runs for every item through preloadAds.
     */
    private void preloadAdColony() {
        AdColony.configure(this, "version:1.0,store:google", getString(R.string.adcolony_app_id), getString(R.string.adcolony_zone_id));
        AdColony.addAdAvailabilityListener(adColonyAdListener);
    }

    /**
     * Shows a new ad in the configured zone with adColonyListener attached, so its start and
     * finish events reach this activity.
     */
    private void showAdColony() {
        String zoneId = getString(R.string.adcolony_zone_id);
        new AdColonyVideoAd(zoneId).withListener(adColonyListener).show();
    }

    /**
     * Forwards the resume to the SDKs that take lifecycle calls; supersonic may still be null
     * before its first preload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdColony.resume(this);
        if (supersonic != null) {
            supersonic.onResume(this);
        }
        Logger.logError("DevTag", "onResume");
    }

    /**
     * Forwards the pause to AdColony, SuperSonic and the current AerServ interstitial.
     */
    @Override
    public void onPause() {
        super.onPause();
        AdColony.pause();
        if (supersonic != null) {
            supersonic.onPause(this);
        }
        if (aerServAd != null) {
            aerServAd.pause();
        }
        Logger.logError("DevTag", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // startVideo, preloadAds, playAds and onAdsCompleted check this flag, so callbacks queued
        // through runOnUiThread after destruction do nothing.
        destroyed = true;

        // Cancels the countdown, releases the MoPub and AerServ objects, and removes every handler
        // task so none of them runs after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mopubAd != null) {
            mopubAd.destroy();
        }

        if (supersonic != null) {
        }

        if (aerServAd != null) {
            aerServAd.kill();
        }

        cancelDialogTask();
        stopTimeOutAdsTask();
        stopAutoCloseAdsTask();
        stopPreloadAdsTask();
        stopWaitForAdsAndFinishTask();
    }

    /**
     * Entry point for the self-launch intents sent by the ad tasks, onAdsCompleted and
     * waitFinishTask. Finish is checked first, then the ads flag, then the video flag, and an
     * intent with none of them does nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logError(PlaylistPlayerActivity.class.getSimpleName(), "New Intent");
        if (intent != null) {
            boolean adsFlag = intent.getBooleanExtra(
                    "SHOULD_PLAY_ADS_BOOLEAN_EXTRA", false);
            boolean videoFlag = intent.getBooleanExtra(
                    "SHOULD_PLAY_VIDEO_BOOLEAN_EXTRA", false);
            if (intent.getBooleanExtra("SHOULD_FINISH_EXTRA", false)) {
                finishWithResult(1, 1);
            } else if (adsFlag) {
                // Marks the countdown as done so playAds acts immediately, and allows no preload
                // wait in this round.
                adsPreloadWaiting = false;
                countdownFinished = true;
                playAds();
            } else if (videoFlag) {
                // Clears adsShowing and plays currentIndex, which the countdown has already
                // advanced to the next item.
                adsShowing = false;
                startVideo();
            }
        }
    }

    /**
     * Shows the spinner and schedules a single preloadTask run PRELOAD_WAIT_MILLIS from now,
     * replacing any earlier one.
     */
    private void startPreloadAdsTask() {
        Logger.logError("DevTag", "startPreloadAdsTask");
        progressBar.setVisibility(View.VISIBLE);
        countdownLabel.setText("");
        handler.removeCallbacks(preloadTask);
        handler.postDelayed(preloadTask, PRELOAD_WAIT_MILLIS);
    }

    private void stopPreloadAdsTask() {
        Logger.logError("DevTag", "stopPreloadAdsTask");
        handler.removeCallbacks(preloadTask);
    }

    private void stopWaitForAdsAndFinishTask() {
        Logger.logError("DevTag", "stopWaitForAdsAndFinishTask");
        handler.removeCallbacks(waitFinishTask);
    }

    private void startAutoCloseAdsTask(String adsType) {
        Logger.logError("DevTag", "startAutoCloseAdsTask");
    }

    private void stopAutoCloseAdsTask() {
        Logger.logError("DevTag", "stopAutoCloseAdsTask");
        handler.removeCallbacks(autoCloseTask);
    }

    /**
     * Records which network is being shown and schedules the timeout 7 seconds out. A new show
     * replaces any pending timeout.
     */
    private void startTimeOutAdsTask(String adsType) {
        Logger.logError("DevTag", "startTimeOutAdsTask");
        timeOutTask.adsType = adsType;
        handler.removeCallbacks(timeOutTask);
        handler.postDelayed(timeOutTask, TimeUnit.SECONDS.toMillis(7));
    }

    private void stopTimeOutAdsTask() {
        Logger.logError("DevTag", "stopTimeOutAdsTask");
        handler.removeCallbacks(timeOutTask);
    }

    /**
     * Called when a network turns ready. It ends any preload wait and re-runs playAds unless an ad
     * is already showing, and that playAds call also cancels a pending preloadTask. Before the
     * countdown ends, playAds only logs, so a network that becomes ready mid-video just keeps its
     * flag set.
     */
    private void onAdsPlayableChanged() {
        Logger.logError("DevTag", "adsPlayableChange");
        adsPreloadWaiting = false;
        if (!adsShowing) {
            playAds();
        }
    }

    private void onAdsFailed(String adsType) {
        Logger.logError("DevTag", "adsFail " + adsType);
        // This only records the failure and triggers no new round. The per-network flags set by
        // the callers feed the wait check in playAds.
        if (!adsFailed) {
            adsFailed = true;
        }
    }

    /**
     * While adsPlayCount stays at most three, marks the failing network as unusable for this item
     * and runs another playAds at once with waiting disabled. For example, a first failure with
     * count 0 makes it 1 and retries, but with count 3 it becomes 4 and no retry runs.
     */
    private void onAdsShowFailed(String adsType) {
        Logger.logError("DevTag", "adsShowFail " + adsType);
        // adsShowFailed is reset in each playAds, so only the first show failure in a round
        // counts and later ones from that round are dropped.
        if (!adsShowFailed) {
            adsShowFailed = true;
            adsPlayCount++;
            if (adsPlayCount <= 3) {
                if ("ADS_SUPERSONIC".equals(adsType)) {
                    superSonicShowFailed = true;
                } else if ("ADS_AERSERV".equals(adsType)) {
                    aerServShowFailed = true;
                } else if ("ADS_MOPUB".equals(adsType)) {
                    mopubShowFailed = true;
                } else if ("ADS_ADCOLONY".equals(adsType)) {
                    adColonyShowFailed = true;
                }
                adsPreloadWaiting = false;
                countdownFinished = true;
                playAds();
            }
        }
    }

    /**
     * Handles the end of a shown ad. It credits one watched video if the item is still pending,
     * re-enables that network and cancels the timers. It then counts the ad and re-launches this
     * activity for either another ad round or the next video.
     */
    private void onAdsCompleted(String adsType) {
        if (destroyed) {
            Logger.logError("DevTag", "destroy");
            return;
        }

        if (adsShowing) {
            if (videoWatchPending) {
                videoWatchPending = false;
                watchedVideoCount++;
                Logger.logError("DevTag", "mWatchedVideosInPlaylist " + watchedVideoCount);
                getUserData().setWatchedVideosInPlaylist(watchedVideoCount);
            }

            if ("ADS_SUPERSONIC".equals(adsType)) {
                superSonicShowFailed = false;
            } else if ("ADS_AERSERV".equals(adsType)) {
                aerServShowFailed = false;
            } else if ("ADS_ADCOLONY".equals(adsType)) {
                adColonyShowFailed = false;
            } else if ("ADS_MOPUB".equals(adsType)) {
                mopubShowFailed = false;
            }

            adsShowing = false;
            stopTimeOutAdsTask();
            stopAutoCloseAdsTask();
            Logger.logError("DevTag", "adsComplete");
            // adsDone is reset only in playAds. So even if close, end and rewarded events all
            // arrive for one ad, adsPlayCount advances once. The adsShowing check above already
            // drops any event that arrives after the first one cleared it.
            if (!adsDone) {
                adsDone = true;
                adsPlayCount++;
                // For example, counts 1, 2 and 3 each request another ad round, and the fourth
                // counted outcome for the item moves on to the next video.
                if (adsPlayCount <= 3) {
                    Logger.logError("DevTag", "run adsPlayTask " + adsPlayCount);
                    // Another round is requested by starting this class again rather than by a
                    // direct call; onNewIntent reads the extra.
                    Intent intent = new Intent(PlaylistPlayerActivity.this,
                            PlaylistPlayerActivity.class);
                    intent.putExtra("SHOULD_PLAY_ADS_BOOLEAN_EXTRA",
                            true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Logger.logError("DevTag", "run adsCompletedTask");
                    Intent intent = new Intent(PlaylistPlayerActivity.this,
                            PlaylistPlayerActivity.class);
                    intent.putExtra("SHOULD_PLAY_VIDEO_BOOLEAN_EXTRA",
                            true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Runs when a shown ad gives no start event within 7 seconds. The network is excluded for the
     * rest of the item, adsShowing clears, and the outcome counts toward adsPlayCount like a
     * completion, requesting another round or the next video.
     */
    private class TimeOutAdsTask implements Runnable {

        String adsType;

        @Override
        public void run() {
            if ("ADS_SUPERSONIC".equals(adsType)) {
                superSonicShowFailed = true;
            } else if ("ADS_AERSERV".equals(adsType)) {
                aerServShowFailed = true;
            } else if ("ADS_ADCOLONY".equals(adsType)) {
                adColonyShowFailed = true;
            } else if ("ADS_MOPUB".equals(adsType)) {
                mopubShowFailed = true;
            }
            adsShowing = false;
            stopAutoCloseAdsTask();
            adsPlayCount++;
            if (adsPlayCount <= 3) {
                Logger.logError("DevTag", "run adsPlayTask " + adsPlayCount);
                Intent intent = new Intent(PlaylistPlayerActivity.this,
                        PlaylistPlayerActivity.class);
                intent.putExtra("SHOULD_PLAY_ADS_BOOLEAN_EXTRA", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Logger.logError("DevTag", "run TimeOutAdsTask");
                Intent intent = new Intent(PlaylistPlayerActivity.this,
                        PlaylistPlayerActivity.class);
                intent.putExtra("SHOULD_PLAY_VIDEO_BOOLEAN_EXTRA",
                        true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        }
    }

    /**
     * When run, ends the current ad the same way as the timeout task: it excludes the network
     * named in its adsType, cancels the timeout and counts the outcome toward adsPlayCount.
     */
    private class AutoCloseAdsTask implements Runnable {

        String adsType;

        @Override
        public void run() {
            if ("ADS_SUPERSONIC".equals(adsType)) {
                superSonicShowFailed = true;
            } else if ("ADS_AERSERV".equals(adsType)) {
                aerServShowFailed = true;
            } else if ("ADS_ADCOLONY".equals(adsType)) {
                adColonyShowFailed = true;
            } else if ("ADS_MOPUB".equals(adsType)) {
                mopubShowFailed = true;
            }
            adsShowing = false;
            stopTimeOutAdsTask();

            adsPlayCount++;
            if (adsPlayCount <= 3) {
                Logger.logError("DevTag", "run adsPlayTask " + adsPlayCount);
                Intent intent = new Intent(PlaylistPlayerActivity.this,
                        PlaylistPlayerActivity.class);
                intent.putExtra("SHOULD_PLAY_ADS_BOOLEAN_EXTRA", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Logger.logError("DevTag", "run AutoCloseAdsTask");
                Intent intent = new Intent(PlaylistPlayerActivity.this,
                        PlaylistPlayerActivity.class);
                intent.putExtra("SHOULD_PLAY_VIDEO_BOOLEAN_EXTRA",
                        true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

}
