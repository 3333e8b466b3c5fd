/*
 * Hosts a chromeless YouTube player and draws its own controls: title, play/pause, seek bar, and
 * current and total time. The player arrives asynchronously. onActivityCreated starts
 * initialization with the hosting activity as the listener, and initPlayer later stores the
 * player, attaches the three inner listeners and loads the video named in the arguments. The
 * playerReady, pendingPlay, seeking and fullscreen flags are shared between the seek bar
 * callbacks, the inner listeners and the progress and layout methods. A service disconnection can
 * null the player, so most player calls check it first and wrap it in a try/catch that only logs.
 */
package app.pelritix.ui.video.youtube;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.pelritix.R;
import app.pelritix.data.VideoData;
import app.pelritix.fragment.BaseVideoFragment;
import app.pelritix.util.Logger;
import app.pelritix.util.YouTubeUtil;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Playing Videos with YouTube
 */
public class YoutubePlayerFragment extends BaseVideoFragment implements
    View.OnClickListener, YouTubePlayer.OnFullscreenListener {

  @Override
  public int getLayoutId() {
    return R.layout.fragment_positioned_youtube_player;
  }

  /**
   * The player state listener of this fragment.
   */
  private PlayerStateChangeListener stateListener;

  /**
   * The playback event listener of this fragment.
   */
  private PlaybackEventListener playbackListener;

  /**
   * The playlist event listener of this fragment.
   */
  private PlaylistEventListener playlistListener;

  /**
   * The view hosting the YouTube player.
   */
  private YouTubePlayerView playerView;

  /**
   * The YouTube player object.
   */
  private YouTubePlayer youTubePlayer;

  /**
   * Mirrors the last value reported through onFullscreen; toggleFullscreen asks for the opposite
   * of it.
   */
  private boolean fullscreen;
  /**
   * Set only through setControlsVisible and cleared on each load. While false, the seek bar cannot
   * be dragged away from the player position.
   */
  private boolean playerReady;
  /**
   * Set on each load and consumed by the first onVideoStarted callback.
   */
  private boolean pendingPlay;
  /**
   * True while the user drags the seek bar, so that updateProgress does not move the thumb under
   * their finger.
   */
  private boolean seeking;

  /**
   * Time of the last handled touch, used to ignore touches less than 100 ms apart.
   */
  private long lastTouchTime;

  /**
   * Extracted from the video URL. If it is null or empty, loadCurrentVideo shows an error dialog
   * instead of loading.
   */
  private String videoId;

  /**
   * The seekbar of the player.
   */
  private SeekBar seekBar;

  private ImageView backButton;
  private ViewGroup topControls;

  private ImageView playPauseButton;
  private ViewGroup bottomControls;
  private TextView durationView, titleView, currentTimeView;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
    final View root = super.onCreateView(inflater, container, savedInstanceState);

    // Fires for every touch event, not just presses. It is throttled so that requestPrevious runs
    // at most once per 100 ms, and returning true consumes the event.
    root.findViewById(R.id.overLeftView).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(final View view, final MotionEvent event) {
        final long now = System.currentTimeMillis();
        // lastTouchTime is shared with the player view's listener, so the throttle spans both
        // views. Touches at 0, 50 and 120 ms call requestPrevious at 0 and 120 only.
        if ((now - lastTouchTime) >= 100) {
          requestPrevious();
          lastTouchTime = now;
        }
        return true;
      }
    });


    playerView = (YouTubePlayerView) root.findViewById(R.id.playerSurfaceView);

    // Returning true keeps the player view's own touch handling from running. Fullscreen toggles
    // only on ACTION_DOWN, so moves and releases in the same gesture do not toggle it again.
    playerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(final View view, final MotionEvent event) {
        final long now = System.currentTimeMillis();
        if ((now - lastTouchTime) >= 100) {
          requestPrevious();
          lastTouchTime = now;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          toggleFullscreen();
        }
        return true;
      }
    });

    bottomControls = (ViewGroup) root.findViewById(R.id.bottomControls);
    topControls = (ViewGroup) root.findViewById(R.id.videoControls);
    titleView = (TextView) root.findViewById(R.id.videoTitle);

    backButton = (ImageView) root.findViewById(R.id.backButton);
    backButton.setOnClickListener(this);

    playPauseButton = (ImageView) root.findViewById(R.id.playPauseButton);
    playPauseButton.setOnClickListener(this);

    currentTimeView = (TextView) root.findViewById(R.id.currentTime);
    durationView = (TextView) root.findViewById(R.id.duration);

    seekBar = (SeekBar) root.findViewById(R.id.gestureSeekBar);
    // The listener is a field initializer, which has already run before onCreateView, so it is
    // non-null here.
    seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

    Logger.logError("YoutubePlayerFragment", "OnCreated!");
    return root;
  }

  private final SeekBar.OnSeekBarChangeListener seekBarChangeListener =
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(
                final SeekBar seekBar,
                final int progress,
            final boolean fromUser) {

            // Once ready, a user drag updates the current-time label as it moves; a progress of 0
            // leaves the label unchanged.
            if ( playerReady ) {
              YoutubePlayerFragment.this.seekBar.setProgress(progress);
              if ( fromUser ) {
                if ( progress > 0 ) {
                  currentTimeView.setText(formatTime(progress));
                }
              }
            } else {
              // Before the player is ready, any change snaps the bar back to the player's
              // position, or to 0 if there is no player or the read throws.
              int current = 0;
              final YouTubePlayer youTubePlayer =
                    YoutubePlayerFragment.this.youTubePlayer;
              if ( youTubePlayer != null ) {
                try {
                  current = youTubePlayer.getCurrentTimeMillis();
                } catch ( final Exception e ) {
                  YoutubePlayerFragment.this.logError(e);
                }
              }
              YoutubePlayerFragment.this.seekBar.setProgress(current);
            }
          }

          @Override
          public void onStartTrackingTouch(
                final SeekBar seekBar) {

            // Stops periodic progress updates and the auto-hide while the user drags, so neither
            // fights the gesture.
            if ( playerReady ) {
              seeking = true;
              cancelProgressUpdates();
              cancelHideUi();
            }
          }

          @Override
          public void onStopTrackingTouch(final SeekBar seekBar) {

            // On release, updates and auto-hide restart, and the player seeks to the bar's value.
            // This works because onPlaying sets the bar's max to the duration in ms.
            if ( playerReady ) {
              seeking = false;
              scheduleProgressUpdates();
              scheduleHideUi();
              final YouTubePlayer youTubePlayer =
                    YoutubePlayerFragment.this.youTubePlayer;
              if ( youTubePlayer != null ) {
                try {
                  youTubePlayer.seekToMillis(seekBar.getProgress());
                } catch ( final Exception e ) {
                  YoutubePlayerFragment.this.logError(e);
                }
              }
            }
          }
        };

  @Override
    public void onAttach(final Context context) {
    super.onAttach(context);
    // Fails fast at attach time, because onActivityCreated and onVideoCompleted cast the activity
    // to this listener type.
    if ( !( context instanceof YouTubePlayer.OnInitializedListener ) ) {
      throw new RuntimeException(
            "Activity must be YouTubePlayer.OnInitializedListener");
    }
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    final String devKey = getString(R.string.dev_key);
    try {
      // The initialization result goes to the activity's OnInitializedListener callbacks, not to
      // this fragment.
      playerView.initialize(devKey,
            (YouTubePlayer.OnInitializedListener) getActivity());
    } catch ( final Exception e ) {
      logError(e);
    }

    // initPlayer attaches whatever these fields hold when it runs, so they need to be set before
    // then.
    playlistListener = new PlaylistEventListener();
    playbackListener = new PlaybackEventListener();
    stateListener = new PlayerStateChangeListener();
  }

  @Override
  public boolean isPlaying() {
    return !isAdded() || titleView == null;
  }

  @Override
  public boolean isPaused() {
    return youTubePlayer == null;
  }

  @Override
  public void onVideoCompleted() {
    // Starts a fresh initialization of the player view, using the same developer key and activity
    // listener as onActivityCreated.
    final YouTubePlayer.Provider provider = getPlayerProvider();
    if ( provider != null ) {
      provider.initialize(getString(R.string.dev_key),
            (YouTubePlayer.OnInitializedListener) getActivity());
    }
  }

  @Override
  public void loadVideo(final VideoData data) {
    final YouTubePlayer youTubePlayer = YoutubePlayerFragment.this.youTubePlayer;
    // Without a player the request is only logged, and the given data is dropped.
    if ( youTubePlayer == null ) {
      Logger.logError("YoutubePlayerFragment", "Player is NULL");
    } else {
      titleView.setText(data.getTitle());
      videoId = YouTubeUtil.getVideoId(data.getUrl());
      setLoading(true);
      loadCurrentVideo();
    }
  }

  @Override
  public void onVideoPaused() {
    final YouTubePlayer youTubePlayer = YoutubePlayerFragment.this.youTubePlayer;
    if ( youTubePlayer != null ) {
      try {
        youTubePlayer.pause();
      } catch ( final Exception e ) {
        logError(e);
      }
    }
  }

  @Override
  public void onVideoResumed() {
    final YouTubePlayer youTubePlayer = YoutubePlayerFragment.this.youTubePlayer;
    if ( youTubePlayer != null ) {
      try {
        youTubePlayer.play();
      } catch ( final Exception e ) {
        logError(e);
      }
    }
  }

  @Override
  public void initPlayer(final YouTubePlayer.Provider provider,
        final YouTubePlayer player, final boolean wasRestored) {
    // Stored even when null; a null player leaves the fragment with no player and skips all of the
    // setup below.
    youTubePlayer = player;

    if ( youTubePlayer != null ) {
      Logger.logError("YoutubePlayerFragment", "Init success");

      try {
        youTubePlayer.setPlaylistEventListener(playlistListener);
        youTubePlayer.setPlayerStateChangeListener(stateListener);
        youTubePlayer.setPlaybackEventListener(playbackListener);
        youTubePlayer.setFullscreenControlFlags(8);
        youTubePlayer.setOnFullscreenListener(this);
        // The chromeless style hides YouTube's own controls, so this fragment's views provide
        // them.
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
      } catch ( final Exception e ) {
        logError(e);
      }

      // A restored player loads nothing from the arguments. A null argument bundle also does
      // nothing, while a bundle without "content_data" shows an error dialog.
      if ( !wasRestored ) {
        final Bundle arguments = getArguments();
        if ( arguments != null ) {
          final VideoData data = arguments
                .getParcelable("content_data");
          if ( data != null ) {
            titleView.setText(data.getTitle());
            videoId = YouTubeUtil.getVideoId(data.getUrl());
            setLoading(true);
            loadCurrentVideo();
          } else {
            Logger.logError("YoutubePlayerFragment", "Error NO Data");
            showDialog(R.string.exo_player_error);
          }
        }
      }
    }
  }

  @Override
  public YouTubePlayer.Provider getPlayerProvider() {
    return playerView;
  }

  @Override
  public void onClick(final View v) {
    switch ( v.getId() ) {
      case R.id.backButton:
        sendProgress(
              1,
              1
        );
        break;
      case R.id.playPauseButton:
        if ( youTubePlayer != null ) {
          try {
            // The icon shows the next available action: pausing switches it to the play icon, and
            // playing switches it to the pause icon.
            if ( youTubePlayer.isPlaying() ) {
              playPauseButton.setImageResource(R.drawable.ic_play_btn);
              youTubePlayer.pause();
            } else {
              playPauseButton.setImageResource(R.drawable.ic_pause_btn);
              youTubePlayer.play();
            }
          } catch ( final Exception e ) {
            logError(e);
          }
          // The auto-hide is rescheduled only when a player exists, even if the play or pause call
          // threw.
          scheduleHideUi();
        }
        break;
    }
  }

  private void loadCurrentVideo() {
    // Callers reach this only with a non-null player. The style is set again before each load.
    if ( !TextUtils.isEmpty(videoId) ) {
      try {
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        youTubePlayer.loadVideo(videoId);
      } catch ( final Exception e ) {
        logError(e);
      }
    } else {
      Logger.logError("YoutubePlayerFragment", "Error Youtube");
      showDialog(R.string.exo_player_error);
    }
    // Both flags are reset even when loading failed, which keeps the seek bar locked to the player
    // position until setControlsVisible(true).
    playerReady = false;
    // The first onVideoStarted() playback callback consumes this flag, so scheduleControlsHide runs
    // once per load.
    pendingPlay = true;
  }

  public void toggleFullscreen() {
    if ( youTubePlayer != null ) {
      try {
        // Only requests the change; the fullscreen field is updated when the player reports back
        // through onFullscreen.
        youTubePlayer.setFullscreen(!fullscreen);
      } catch ( final Exception e ) {
        logError(e);
      }
    }
  }

  @Override
    public void setLoading(final boolean loading) {
        // Passing true enables both controls. onBuffering passes the negation of isBuffering, so
        // the controls are disabled while buffering.
        playPauseButton.setEnabled(loading);
        seekBar.setEnabled(loading);
  }

  @Override
  public void onFullscreen(final boolean fullscreen) {
    this.fullscreen = fullscreen;
    updateFullscreenLayout();
  }

  /**
   * Applies the fullscreen layout again after a configuration change.
   *
   * @param newConfig The new device configuration.
   */
  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    updateFullscreenLayout();
  }

  /**
   * For example, 3725000 ms gives 3725 s, 62 min and 1 h, which prints as "1:02:05". 65000 ms has
   * no hour part and prints as "01:05".
   */
  private String formatTime(final int millis) {
    final int seconds = millis / 1000;
    final int minutes = seconds / 60;
    final int hours = minutes / 60;
    return (hours == 0 ? "" : hours + ":")
          + String.format("%02d:%02d", minutes % 60, seconds % 60);
  }

  private void updateFullscreenLayout() {
    // Fullscreen hides both control bars and the system UI. Leaving it shows them again and
    // schedules the auto-hide.
    if ( fullscreen ) {
      topControls.setVisibility(View.GONE);
      bottomControls.setVisibility(View.GONE);
      hideSystemUi();
    } else {
      showSystemUi();
      topControls.setVisibility(View.VISIBLE);
      bottomControls.setVisibility(View.VISIBLE);
      scheduleHideUi();
    }
  }

  @Override
  public void hideControls() {
    topControls.setVisibility(View.GONE);
    bottomControls.setVisibility(View.GONE);
  }

  @Override
  public void setControlsVisible(boolean visible) {
    // Only sets playerReady; no view's visibility is changed here.
    playerReady = visible;
  }

  @Override
  public void updateProgress() {
    int current = 0;
    int length = 0;
    // Skipped while seeking or without a player. If a read throws, the zeros already set are
    // displayed.
    if ( youTubePlayer != null && !seeking ) {
      try {
        current = youTubePlayer.getCurrentTimeMillis();
        length = youTubePlayer.getDurationMillis();
      } catch ( final Exception e ) {
        logError(e);
      }
      currentTimeView.setText(formatTime(current));
      durationView.setText(formatTime(length));
      seekBar.setProgress(current);
    }
  }

  private void logError(final Exception e) {
    // Only the message is logged, which may be null, and the stack trace is dropped.
    Logger.logError("YoutubePlayerFragment", e.getMessage());
  }

  private final class PlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

    @Override
    public void onSeekTo(final int newPositionMillis) {
    }

    @Override
    public void onPlaying() {

      // If either read throws, both the labels and the seek bar max keep the 0 defaults.
      int durationMillis = 0;
      int currentMillis = 0;

      try {
        // There is no null check here; a null player raises an exception that the catch below
        // logs.
        currentMillis = youTubePlayer.getCurrentTimeMillis();
        durationMillis = youTubePlayer.getDurationMillis();
      } catch ( final Exception e ) {
        logError(e);
      }

      currentTimeView.setText(formatTime(currentMillis));
      durationView.setText(formatTime(durationMillis));
      // Makes seek bar progress equal to milliseconds, which onStopTrackingTouch relies on when it
      // calls seekToMillis.
      seekBar.setMax(durationMillis);

      setLoading(true);
      scheduleHideUi();
      scheduleProgressUpdates();
    }

    @Override
    public void onBuffering(final boolean isBuffering) {
      setLoading(!isBuffering);
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onStopped() {
    }

  }

  private final class PlayerStateChangeListener implements
      YouTubePlayer.PlayerStateChangeListener {

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoaded(final String videoId) {
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onVideoStarted() {
      if ( YoutubePlayerFragment.this.pendingPlay ) {
        YoutubePlayerFragment.this.pendingPlay = false;
        scheduleControlsHide();
      }
    }

    @Override
    public void onVideoEnded() {
      Logger.logError("YoutubePlayerFragment", "onVideoEnd");
      requestNext();
    }

    @Override
    public void onError(final YouTubePlayer.ErrorReason errorReason) {
      Logger.logError("YoutubePlayerFragment", "ERROR " + errorReason);
      // Only a service disconnection drops the player reference, so later calls are skipped by the
      // null checks; for any other error the player is kept.
      if ( errorReason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION ) {
        YoutubePlayerFragment.this.youTubePlayer = null;
      }
      // Disables the controls and then asks the base fragment to stop.
      setLoading(false);
      requestStop();
    }

  }

  /**
   * Only logs playlist events and does not change playback.
   */
  private final class PlaylistEventListener implements YouTubePlayer.PlaylistEventListener {

    @Override
    public void onNext() {
      Logger.logError("YoutubePlayerFragment", "NEXT VIDEO");
    }

    @Override
    public void onPrevious() {
      Logger.logError("YoutubePlayerFragment", "PREVIOUS VIDEO");
    }

    @Override
    public void onPlaylistEnded() {
      Logger.logError("YoutubePlayerFragment", "PLAYLIST ENDED");
    }

  }
}
