// Stand-in for the YouTube player API's YouTubePlayerView: an empty FrameLayout whose player renders nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Fakes the player view without network or rendering, unlike the library, which plays video
 * through the installed YouTube app. initialize stops any earlier fake player, then posts to the
 * main looper either success with a new player or the static initFailure. Every video lasts
 * DURATION_MS on SystemClock.uptimeMillis: loadVideo posts loading, then loaded, started and
 * playing; a delayed task marks it ended; pause and seekToMillis keep the position, clamped to
 * 0..DURATION_MS. Every listener call runs from a post, never synchronously. setFullscreen only
 * echoes to its listener, and control flags, player style and the playlist listener are ignored.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    // Every video lasts this long (ms of the main looper clock, SystemClock.uptimeMillis()).
    public static final int DURATION_MS = 10000;

    // Test switch: when set, initialization reports this failure instead of a player.
    public static YouTubeInitializationResult initFailure;

    private Player player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (player != null) {
            player.stop();
        }
        final YouTubeInitializationResult failure = initFailure;
        player = failure == null ? new Player() : null;
        final Player created = player;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listener.onInitializationFailure(YouTubePlayerView.this, failure);
                } else {
                    listener.onInitializationSuccess(YouTubePlayerView.this, created, false);
                }
            }
        });
    }

    private static final class Player implements YouTubePlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private YouTubePlayer.OnFullscreenListener fullscreenListener;
        private YouTubePlayer.PlaybackEventListener playbackListener;
        private YouTubePlayer.PlayerStateChangeListener stateListener;
        private String videoId;
        private boolean loaded;
        private boolean playing;
        private boolean ended;
        private int position;
        private long startedAt;

        private final Runnable endTask = new Runnable() {
            @Override
            public void run() {
                playing = false;
                ended = true;
                position = DURATION_MS;
                if (stateListener != null) {
                    stateListener.onVideoEnded();
                }
            }
        };

        void stop() {
            handler.removeCallbacksAndMessages(null);
            position = getCurrentTimeMillis();
            playing = false;
        }

        private void start() {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(endTask);
            handler.postDelayed(endTask, DURATION_MS - position);
        }

        @Override
        public void play() {
            if (loaded && !playing && !ended) {
                start();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playbackListener != null) {
                            playbackListener.onPlaying();
                        }
                    }
                });
            }
        }

        @Override
        public void pause() {
            if (playing) {
                position = getCurrentTimeMillis();
                playing = false;
                handler.removeCallbacks(endTask);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playbackListener != null) {
                            playbackListener.onPaused();
                        }
                    }
                });
            }
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!playing) {
                return position;
            }
            return (int) Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - startedAt);
        }

        @Override
        public int getDurationMillis() {
            return loaded ? DURATION_MS : 0;
        }

        @Override
        public void seekToMillis(final int millis) {
            position = Math.max(0, Math.min(DURATION_MS, millis));
            ended = false;
            if (playing) {
                start();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) {
                        playbackListener.onSeekTo(millis);
                    }
                }
            });
        }

        @Override
        public void loadVideo(final String id) {
            handler.removeCallbacksAndMessages(null);
            videoId = id;
            loaded = false;
            playing = false;
            ended = false;
            position = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onLoading();
                    }
                    if (playbackListener != null) {
                        playbackListener.onBuffering(true);
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                    start();
                    if (stateListener != null) {
                        stateListener.onLoaded(videoId);
                    }
                    if (playbackListener != null) {
                        playbackListener.onBuffering(false);
                    }
                    if (stateListener != null) {
                        stateListener.onVideoStarted();
                    }
                    if (playbackListener != null) {
                        playbackListener.onPlaying();
                    }
                }
            });
        }

        @Override
        public void setFullscreen(final boolean fullscreen) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (fullscreenListener != null) {
                        fullscreenListener.onFullscreen(fullscreen);
                    }
                }
            });
        }

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
        }

        @Override
        public void setPlayerStyle(YouTubePlayer.PlayerStyle style) {
        }

        @Override
        public void setOnFullscreenListener(YouTubePlayer.OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlaybackEventListener(YouTubePlayer.PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(YouTubePlayer.PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaylistEventListener(YouTubePlayer.PlaylistEventListener listener) {
        }
    }
}
