// Stand-in for ExoPlayer's SimpleExoPlayer: renders nothing; its clock is the main looper's (SystemClock.uptimeMillis()).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {

    // Every media source lasts this long, in ms.
    public static final long DURATION_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ExoPlayer.EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = 1;
    private long position;
    private long startedAt;
    private Timeline timeline;

    private final Runnable readyTask = new Runnable() {
        @Override
        public void run() {
            timeline = new Timeline(DURATION_MS);
            for (ExoPlayer.EventListener listener : new ArrayList<>(listeners)) {
                listener.onTimelineChanged(timeline, null);
            }
            state = 3;
            startedAt = SystemClock.uptimeMillis();
            scheduleEnd();
            notifyState();
        }
    };

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            position = DURATION_MS;
            state = 4;
            notifyState();
        }
    };

    SimpleExoPlayer() {
    }

    public void addListener(ExoPlayer.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * This and the next two setters drop their listener, so no decoder, format or metadata events
     * ever arrive, unlike ExoPlayer, which reports them.
     */
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void setId3Output(MetadataRenderer.Output output) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            position = getCurrentPosition();
            startedAt = SystemClock.uptimeMillis();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    // Seeks to the window's default position, its start.
    public void seekToDefaultPosition(int windowIndex) {
        seekTo(0L);
    }

    public void seekTo(int windowIndex, long positionMs) {
        seekTo(positionMs);
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, Math.min(DURATION_MS, positionMs));
        startedAt = SystemClock.uptimeMillis();
        if (state == 4 && position < DURATION_MS) {
            state = 3;
            notifyState();
        }
        scheduleEnd();
    }

    // Prepare: buffering, then ready, both posted to the main looper.
    public void prepare(MediaSource mediaSource, boolean resetPosition) {
        // The source is ignored: every source becomes ready with a DURATION_MS timeline on the
        // next main-looper turn, whereas ExoPlayer loads the media itself.
        if (resetPosition) {
            position = 0;
        } else {
            position = getCurrentPosition();
        }
        handler.removeCallbacks(endTask);
        handler.removeCallbacks(readyTask);
        state = 2;
        notifyState();
        handler.post(readyTask);
    }

    public void release() {
        position = getCurrentPosition();
        handler.removeCallbacksAndMessages(null);
        state = 1;
        listeners.clear();
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public long getDuration() {
        return timeline == null ? -9223372036854775807L : DURATION_MS;
    }

    public long getCurrentPosition() {
        if (state == 3 && playWhenReady) {
            return Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        if (state == 3 && playWhenReady) {
            handler.postDelayed(endTask, DURATION_MS - position);
        }
    }

    private void notifyState() {
        final boolean ready = playWhenReady;
        final int current = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ExoPlayer.EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(ready, current);
                }
            }
        });
    }
}
