// Stand-in for the YouTube player API's YouTubePlayerView: an empty FrameLayout whose player renders nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements c.h {

    // Every video lasts this long (ms of the main looper clock, SystemClock.uptimeMillis()).
    public static final int DURATION_MS = 10000;

    // Test switch: when set, initialization reports this failure instead of a player.
    public static b_2 initFailure;

    private Player player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void a(String developerKey, final c.c_2 listener) {
        if (player != null) {
            player.stop();
        }
        final b_2 failure = initFailure;
        player = failure == null ? new Player() : null;
        final Player created = player;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listener.a(YouTubePlayerView.this, failure);
                } else {
                    listener.initPlayer(YouTubePlayerView.this, created, false);
                }
            }
        });
    }

    private static final class Player implements c {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private c.b_2 fullscreenListener;
        private c.d playbackListener;
        private c.e stateListener;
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
                    stateListener.d();
                }
            }
        };

        void stop() {
            handler.removeCallbacksAndMessages(null);
            position = d();
            playing = false;
        }

        private void start() {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(endTask);
            handler.postDelayed(endTask, DURATION_MS - position);
        }

        @Override
        public void a() {
            if (loaded && !playing && !ended) {
                start();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playbackListener != null) {
                            playbackListener.a();
                        }
                    }
                });
            }
        }

        @Override
        public void b() {
            if (playing) {
                position = d();
                playing = false;
                handler.removeCallbacks(endTask);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playbackListener != null) {
                            playbackListener.b();
                        }
                    }
                });
            }
        }

        @Override
        public boolean c() {
            return playing;
        }

        @Override
        public int d() {
            if (!playing) {
                return position;
            }
            return (int) Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - startedAt);
        }

        @Override
        public int e() {
            return loaded ? DURATION_MS : 0;
        }

        @Override
        public void a(final int millis) {
            position = Math.max(0, Math.min(DURATION_MS, millis));
            ended = false;
            if (playing) {
                start();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) {
                        playbackListener.a(millis);
                    }
                }
            });
        }

        @Override
        public void a(final String id) {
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
                        stateListener.a();
                    }
                    if (playbackListener != null) {
                        playbackListener.a(true);
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                    start();
                    if (stateListener != null) {
                        stateListener.a(videoId);
                    }
                    if (playbackListener != null) {
                        playbackListener.a(false);
                    }
                    if (stateListener != null) {
                        stateListener.c();
                    }
                    if (playbackListener != null) {
                        playbackListener.a();
                    }
                }
            });
        }

        @Override
        public void a(final boolean fullscreen) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (fullscreenListener != null) {
                        fullscreenListener.setFullscreen(fullscreen);
                    }
                }
            });
        }

        @Override
        public void b(int controlFlags) {
        }

        @Override
        public void a(c.f style) {
        }

        @Override
        public void a(c.b_2 listener) {
            fullscreenListener = listener;
        }

        @Override
        public void a(c.d listener) {
            playbackListener = listener;
        }

        @Override
        public void a(c.e listener) {
            stateListener = listener;
        }

        @Override
        public void a(c.g listener) {
        }
    }
}
