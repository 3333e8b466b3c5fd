// Stand-in for ExoPlayer's SimpleExoPlayer: renders nothing; its clock is the main looper's (SystemClock.uptimeMillis()).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.f.h;

import java.util.ArrayList;
import java.util.List;

public class o {

    // Every media source lasts this long, in ms.
    public static final long DURATION_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<e_2.a_2> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = 1;
    private long position;
    private long startedAt;
    private p timeline;

    private final Runnable readyTask = new Runnable() {
        @Override
        public void run() {
            timeline = new p(DURATION_MS);
            for (e_2.a_2 listener : new ArrayList<>(listeners)) {
                listener.a(timeline, null);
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

    o() {
    }

    public void a(e_2.a_2 listener) {
        listeners.add(listener);
    }

    public void a(com.google.android.exoplayer2.a.c listener) {
    }

    public void a(com.google.android.exoplayer2.k.e listener) {
    }

    public void a(com.google.android.exoplayer2.e.c.a_2 output) {
    }

    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            position = h();
            startedAt = SystemClock.uptimeMillis();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyState();
        }
    }

    public boolean b() {
        return playWhenReady;
    }

    // Seeks to the window's default position, its start.
    public void a(int windowIndex) {
        a(0L);
    }

    public void a(int windowIndex, long positionMs) {
        a(positionMs);
    }

    public void a(long positionMs) {
        position = Math.max(0, Math.min(DURATION_MS, positionMs));
        startedAt = SystemClock.uptimeMillis();
        if (state == 4 && position < DURATION_MS) {
            state = 3;
            notifyState();
        }
        scheduleEnd();
    }

    // Prepare: buffering, then ready, both posted to the main looper.
    public void a(h mediaSource, boolean resetPosition) {
        if (resetPosition) {
            position = 0;
        } else {
            position = h();
        }
        handler.removeCallbacks(endTask);
        handler.removeCallbacks(readyTask);
        state = 2;
        notifyState();
        handler.post(readyTask);
    }

    // Release.
    public void d() {
        position = h();
        handler.removeCallbacksAndMessages(null);
        state = 1;
        listeners.clear();
    }

    public p e() {
        return timeline;
    }

    public int f() {
        return 0;
    }

    public long g() {
        return timeline == null ? -9223372036854775807L : DURATION_MS;
    }

    public long h() {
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
                for (e_2.a_2 listener : new ArrayList<>(listeners)) {
                    listener.a(ready, current);
                }
            }
        });
    }
}
