// Stand-in for ExoPlayer's Timeline: one seekable, non-dynamic window holding one period.
package com.google.android.exoplayer2;

public class p {
    private final long durationMs;

    p(long durationMs) {
        this.durationMs = durationMs;
    }

    public int a() {
        return 1;
    }

    public int b() {
        return 1;
    }

    public a_2 a(int periodIndex, a_2 period) {
        period.durationMs = durationMs;
        return period;
    }

    public b_2 a(int windowIndex, b_2 window) {
        window.durationMs = durationMs;
        window.d = true;
        window.e = false;
        return window;
    }

    // Period.
    public static final class a_2 {
        long durationMs;

        public long a() {
            return durationMs;
        }
    }

    // Window: d is seekable, e is dynamic.
    public static final class b_2 {
        public boolean d;
        public boolean e;
        long durationMs;

        public long b() {
            return durationMs;
        }
    }
}
