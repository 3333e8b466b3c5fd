/*
 * Plays one video URI in an ExoPlayer view inside a video fragment, with its own overlay: title,
 * play/pause and fullscreen buttons, seek bar, time labels and a buffering indicator. onCreateView
 * builds the views and data source factories, and the URI comes from the "content_data" argument
 * or from loadVideo. preparePlayer creates the player on demand and prepares a media source chosen
 * from the URI's inferred content type. Lifecycle callbacks release the player, saving its window,
 * position and play-when-ready flag, and later recreate it. Player state callbacks drive the
 * buffering indicator, time labels, seek bar range and the move to the next item at the end.
 */
package app.pelritix.ui.video.exoplayer2;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.pelritix.R;
import app.pelritix.data.VideoData;
import app.pelritix.fragment.BaseVideoFragment;
import app.pelritix.util.Logger;
import app.pelritix.util.image.ImageCache;
import app.pelritix.util.image.ImageFetcher;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.youtube.player.YouTubePlayer;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Locale;

/**
 * One instance is registered as player, track selector and controller-visibility listener, so
 * every player event lands here; several of those callbacks are left empty.
 */
public class ExoPlayerFragment extends BaseVideoFragment implements View.OnClickListener, ExoPlayer.EventListener, MappingTrackSelector.EventListener, PlaybackControlView.VisibilityListener {

    public static final String TAG = ExoPlayerFragment.class.getSimpleName();

    private Handler mainHandler;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;

    private ExoPlayerEventLogger eventListener;

    /**
     * Static, so every instance shares one bandwidth estimate; it feeds adaptive track selection
     * and any data source factory built with useBandwidthMeter true.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Static and installed as the process-wide default CookieHandler in onCreateView, so HTTP
     * loads made through java.net share its cookies.
     */
    private static final CookieManager cookieManager;
    /**
     * Forces preparePlayer to build and prepare a new media source; it is cleared right after
     * preparing.
     */
    private boolean needsPrepare;
    private MappingTrackSelector trackSelector;

    private Uri videoUri;
    private String userAgent;
    /**
     * playWhenReady, resumeWindow, resumePosition and hasResumePosition are written by
     * releasePlayer and read when preparePlayer builds the next player, so playback resumes where
     * it stopped.
     */
    private boolean playWhenReady;
    private int resumeWindow;
    private long resumePosition;
    private boolean hasResumePosition;

    private ImageView fullscreenButton;
    private ImageView playPauseButton;
    private ViewGroup controlPanel;
    private ViewGroup controlBar;
    private TextView titleText;
    private SimpleExoPlayerView playerView;
    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    private ProgressBar bufferingIndicator;

    /**
     * Set through setControlsVisible and reset to false on each prepare; the seek bar listener
     * ignores user drags while it is false.
     */
    private boolean controlsVisible;
    private boolean isPlaying;
    /**
     * True while the user drags the seek bar, so updateProgress does not overwrite the thumb being
     * dragged.
     */
    private boolean userSeeking;

    private ImageFetcher imageFetcher;
    /**
     * Set on each prepare and cleared on the first ready state, so scheduleControlsHide runs once
     * per prepared item rather than on every ready transition.
     */
    private boolean resumePending;
    /**
     * Shared by both touch listeners, so a touch on either view starts the same 100 ms window.
     */
    private long lastTouchMillis;

    static {
        cookieManager = new CookieManager();
        // Accepts cookies only from the server that sent them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        final View playerContainer = v.findViewById(R.id.video_content);
        playerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                final long now = System.currentTimeMillis();
                // Only touches at least 100 ms after the last accepted one pass, and the timestamp
                // moves only when one passes. Example: touches at t, t+50 and t+120 ms call
                // requestPrevious at t and t+120 only.
                if ((now - lastTouchMillis) >= 100) {
                    requestPrevious();
                    lastTouchMillis = now;
                }
                // Returning true consumes every event, so the container's children never see them.
                return true;
            }
        });

        playerView = (SimpleExoPlayerView) playerContainer.findViewById(R.id.vid_player);
        playerView.setControllerVisibilityListener(this);
        // The library's built-in controller is turned off; the fragment's own control panel and
        // bar are shown and hidden instead.
        playerView.setUseController(false);
        playerView.requestFocus();
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                final long now = System.currentTimeMillis();
                if ((now - lastTouchMillis) >= 100) {
                    requestPrevious();
                    lastTouchMillis = now;
                }

                // Toggling only on ACTION_DOWN means one tap (down, moves, up) flips the controls
                // once, and this is not gated by the 100 ms throttle above.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControls();
                }
                return true;
            }
        });

        controlPanel = (ViewGroup) v.findViewById(R.id.video_control_panel);
        controlBar = (ViewGroup) v.findViewById(R.id.video_control_bar);
        titleText = (TextView) v.findViewById(R.id.tv_vid_title);
        fullscreenButton = (ImageView) v.findViewById(R.id.sca_video_fullscreen_button);
        positionText = (TextView) v.findViewById(R.id.vid_position);
        durationText = (TextView) v.findViewById(R.id.vid_duration);
        seekBar = (SeekBar) v.findViewById(R.id.vid_seek);
        fullscreenButton.setOnClickListener(this);

        playPauseButton = (ImageView) v.findViewById(R.id.vid_play_pause);
        playPauseButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekListener);

        bufferingIndicator = (ProgressBar) v.findViewById(R.id.progressBar);

        playWhenReady = true;
        // userAgent must be set before buildDataSourceFactory, because buildHttpDataSourceFactory
        // reads it.
        userAgent = Util.getUserAgent(getActivity(), "ExoPlayerDemo");
        dataSourceFactory = buildDataSourceFactory(true);
        // mainHandler is used by the track selector and every media source, so preparePlayer must
        // not run before this point.
        mainHandler = new Handler();

        // Installed only when another handler is the default, so repeated view creation does not
        // reset it.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "thumbs");
        // A quarter of the memory limit goes to the in-memory thumbnail cache.
        cacheParams.setMemCacheSizePercent(0.25f);

        imageFetcher = new ImageFetcher(getActivity(), 150);
        imageFetcher.addImageCache(getActivity().getFragmentManager(), cacheParams);

        final VideoData videoData = getArguments().getParcelable("content_data");
        // With no argument, nothing is prepared until loadVideo supplies a URI.
        if (videoData != null) {
            titleText.setText(videoData.getTitle());

            videoUri = Uri.parse(videoData.getUrl());
            preparePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Util.SDK_INT > 23) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When Util.SDK_INT is above 23 the player survives onPause, so resume only recreates it if
        // onStop released it.
        if ((Util.SDK_INT <= 23 || player == null)) {
            preparePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Release happens on pause for Util.SDK_INT up to 23 and on stop otherwise. This pairs with
        // the prepare condition in onResume.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_widget_exoplayer;
    }

    @Override
    public boolean isPlaying() {
        return !isAdded() || titleText == null;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void onVideoCompleted() {

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.sca_video_fullscreen_button:
                sendProgress(1, 1);
                break;
            case R.id.vid_play_pause:
                // The branch follows isPlaying from the last state change, not the button icon.
                // The icon flips at once, while isPlaying itself changes only when
                // onPlayerStateChanged reports the new state; while buffering it is false, so a
                // press asks to play.
                if (player != null) {
                    if (isPlaying) {
                        playPauseButton.setImageResource(R.drawable.ic_play_arrow);
                        player.setPlayWhenReady(false);
                    } else {
                        playPauseButton.setImageResource(R.drawable.ic_pause);
                        player.setPlayWhenReady(true);
                    }
                    scheduleHideUi();
                }
                break;
        }
    }

    @Override
    public void loadVideo(final VideoData data) {
        titleText.setText(data.getTitle());

        videoUri = Uri.parse(data.getUrl());
        // A new item is prepared from its start, on an existing player too.
        needsPrepare = true;
        hasResumePosition = false;
        preparePlayer();
    }

    @Override
    public void onVideoPaused() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onVideoResumed() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void setLoading(final boolean loading) {

    }

    @Override
    public void setControlsVisible(final boolean visible) {
        this.controlsVisible = visible;
    }

    public void toggleControls() {
        // Without a player the tap does nothing. The panel's visibility, not controlsVisible,
        // decides which way the controls toggle.
        if (player != null) {
            if (controlPanel.getVisibility() == View.VISIBLE) {
                controlBar.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
                hideSystemUi();
            } else {
                showControls();
                scheduleHideUi();
            }
        }
    }

    @Override
    public void updateProgress() {
        int position = 0, duration = 0;

        // If reading the position fails, the zeros above remain and the labels show 00:00 for that
        // tick.
        if (player != null && !userSeeking) {
            try {
                position = (int) player.getCurrentPosition();
                duration = (int) player.getDuration();
            } catch (final Exception ex) {
                Logger.logError(TAG, ex.getMessage());
            }
            positionText.setText(formatTime(position));
            durationText.setText(formatTime(duration));
            // The seek bar works in milliseconds because its maximum is set to the duration in the
            // ready state.
            seekBar.setProgress(position);
        }
    }

    @Override
    public void hideControls() {
        controlBar.setVisibility(View.GONE);
        controlPanel.setVisibility(View.GONE);

        hideSystemUi();
    }

    public void showBuffering(final boolean visible) {
        bufferingIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showControls() {
        showSystemUi();

        controlBar.setVisibility(View.VISIBLE);
        controlPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void initPlayer(final YouTubePlayer.Provider provider, final YouTubePlayer player, final boolean wasRestored) {

    }

    @Override
    public YouTubePlayer.Provider getPlayerProvider() {
        return null;
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // While controls are hidden, any change snaps the thumb back to the player's position,
            // so a drag has no effect.
            if (controlsVisible) {
                ExoPlayerFragment.this.seekBar.setProgress(progress);
                // A user drag updates only the label here; the actual seek waits for
                // onStopTrackingTouch.
                if (fromUser && progress > 0) {
                    positionText.setText(formatTime(progress));
                }
            } else {
                ExoPlayerFragment.this.seekBar.setProgress(player == null ? 0 : (int) player.getCurrentPosition());
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            if (controlsVisible) {
                // Progress updates and auto-hide are paused during the drag and restarted on
                // release.
                userSeeking = true;
                cancelHideUi();
                cancelProgressUpdates();
            }
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            if (controlsVisible) {
                userSeeking = false;
                if (player != null) {
                    // The thumb position is used directly as the seek position in milliseconds.
                    player.seekTo((long) seekBar.getProgress());
                }

                scheduleHideUi();
                scheduleProgressUpdates();
            }
        }
    };

    /**
     * Example: 3725000 ms gives 3725 s, so seconds 5, minutes 62 and hours 1, producing "1:02:05".
     * Below an hour the hour part is dropped, so 59000 ms gives "00:59".
     */
    private String formatTime(final int millis) {
        final int seconds = (millis / 1000) % 60;
        final int minutes = (millis / 1000) / 60;
        final int hours = minutes / 60;

        final String h = (hours == 0 ? "" : (hours + ":"));
        return h + String.format(Locale.getDefault(), "%02d:%02d", (minutes % 60), seconds);
    }

    /**
     * Creates the player only when none exists, then prepares a source only when needsPrepare is
     * set. Callers are onActivityCreated, onResume and loadVideo, and onCreateView must have run
     * first for mainHandler, playerView and dataSourceFactory.
     */
    private void preparePlayer() {

        if (player == null) {
            eventListener = new ExoPlayerEventLogger();

            final AdaptiveVideoTrackSelection.Factory factory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(mainHandler, factory);
            trackSelector.addListener(this);
            trackSelector.addListener(eventListener);

            // No DRM session manager is given, so only clear content can play.
            player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector, new DefaultLoadControl(), null /* drmSessionManager */, false /* preferExtensionDecoders */);
            player.addListener(this);
            player.addListener(eventListener);
            player.setAudioDebugListener(eventListener);
            player.setVideoDebugListener(eventListener);
            player.setId3Output(eventListener);

            playerView.setPlayer(player);

            // The restore happens before prepare so that prepare below can keep this position.
            if (hasResumePosition) {
                // -9223372036854775807L marks an unknown position
                if (resumePosition == -9223372036854775807L) {
                    player.seekToDefaultPosition(resumeWindow);
                } else {
                    player.seekTo(resumeWindow, resumePosition);
                }
            }

            // Restores the play/pause choice that releasePlayer saved, which starts as true from
            // onCreateView.
            player.setPlayWhenReady(playWhenReady);

            // A new player has no source yet, so it is always prepared.
            needsPrepare = true;
        }

        // needsPrepare is true after a new item is loaded, a new player is created or a playback
        // error. Otherwise, with an existing player, this block is skipped.
        if (needsPrepare) {
            final Uri[] uris = {videoUri};
            final MediaSource[] mediaSources = new MediaSource[uris.length];
            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = buildMediaSource(uris[i], "");
            }

            final MediaSource mediaSource = (mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources));
            // Without a saved position, playback starts at the default position of resumeWindow,
            // which stays 0 until releasePlayer records another window.
            if (!hasResumePosition) {
                player.seekToDefaultPosition(resumeWindow);
            }
            // The second argument resets the position only when nothing was restored, so a seek
            // done above survives preparation.
            player.prepare(mediaSource, !hasResumePosition);
            needsPrepare = false;

            // Controls count as hidden after each prepare until setControlsVisible is called,
            // which also keeps seek drags from applying.
            controlsVisible = false;
            resumePending = true;
        }
    }

    private MediaSource buildMediaSource(final Uri uri, final String overrideExtension) {
        // An empty override falls back to the URI's last path segment. For example,
        // "/v/index.m3u8" yields "index.m3u8", which Util.inferContentType reports as type 2,
        // giving an HLS source.
        final int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? ("." + overrideExtension) : uri.getLastPathSegment());

        switch (type) {
            case 0:
                // For DASH and SmoothStreaming, the manifest loads through a factory without the
                // bandwidth meter, while media chunks use the metered dataSourceFactory.
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(dataSourceFactory), mainHandler, eventListener);
            case 1:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(dataSourceFactory), mainHandler, eventListener);
            case 2:
                return new HlsMediaSource(uri, dataSourceFactory, mainHandler, eventListener);
            // Type 3 covers plain media files read by the default extractors; any other type makes
            // preparation throw.
            case 3:
                return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), mainHandler,
                        eventListener);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Saves the resume state and then drops the player, so a later onResume sees a null player and
     * builds a new one. Dynamic windows save no position, so they restart from their default
     * position; a non-dynamic window that cannot seek saves the unknown-position marker.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            hasResumePosition = false;
            final Timeline timeline = player.getCurrentTimeline();
            if (timeline != null) {
                resumeWindow = player.getCurrentWindowIndex();
                final Timeline.Window window = timeline.getWindow(resumeWindow, new Timeline.Window());
                if (!window.isDynamic) {
                    hasResumePosition = true;
                    resumePosition = window.isSeekable ? player.getCurrentPosition() : -9223372036854775807L;
                }
            }
            player.release();
            // trackSelector and eventListener are cleared with the player because preparePlayer
            // creates fresh ones together.
            player = null;
            trackSelector = null;
            eventListener = null;
        }
    }

    private DataSource.Factory buildDataSourceFactory(final boolean useBandwidthMeter) {
        // With useBandwidthMeter true, both the wrapping factory and its HTTP factory report to
        // the shared meter.
        return new DefaultDataSourceFactory(getActivity(), useBandwidthMeter ? bandwidthMeter : null, buildHttpDataSourceFactory(useBandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(final boolean useBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, useBandwidthMeter ? bandwidthMeter : null);
    }

    @Override
    public void onTracksChanged(final MappingTrackSelector.TrackInfo trackInfo) {

    }

    @Override
    public void onVisibilityChange(final int visibility) {

    }

    @Override
    public void onLoadingChanged(final boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        // State 4 is the ended state: the controls are shown and the next item is requested
        // further below.
        if (playbackState == 4) {
            showControls();
        }

        // isPlaying is true only when playback is requested and the player is ready; buffering and
        // ended both count as not playing.
        isPlaying = playWhenReady && playbackState == 3;

        switch (playbackState) {
            case 2:
                showBuffering(true);
                break;

            case 3:
                showBuffering(false);
                scheduleHideUi();
                // The labels, the seek bar maximum and the update loop are refreshed on every
                // transition to ready, including after each seek.
                positionText.setText(formatTime((int) player.getCurrentPosition()));
                durationText.setText(formatTime((int) player.getDuration()));
                seekBar.setMax((int) player.getDuration());
                scheduleProgressUpdates();
                if (resumePending) {
                    resumePending = false;
                    scheduleControlsHide();
                }
                break;

            case 4:
                showBuffering(false);
                requestNext();
        }
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onTimelineChanged(final Timeline timeline, final Object manifest) {

    }

    @Override
    public void onPlayerError(final ExoPlaybackException e) {
        String errorString = null;
        // A toast appears only for error type 1 caused by DecoderInitializationException. Every error
        // still marks the source for rebuild and shows the controls.
        if (e.type == 1) {
            final Exception cause = e.getRendererException();
            if (cause instanceof DecoderInitializationException) {
                final DecoderInitializationException decoderInitializationException = (DecoderInitializationException) cause;
                // A null decoder name means no decoder was found, so the message is chosen by
                // cause: a failed decoder query, a missing secure decoder, or no decoder for the
                // MIME type.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }

        // The saved resume state is left as it is, so the next preparePlayer call rebuilds the
        // source without changing the position.
        needsPrepare = true;
        showControls();
    }

    private void showToast(final String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

}
