// Stand-in for ExoPlayer's Timeline: one seekable, non-dynamic window holding one period.
package com.google.android.exoplayer2;

public class Timeline {
    private final long durationMs;

    Timeline(long durationMs) {
        this.durationMs = durationMs;
    }

    public int getWindowCount() {
        return 1;
    }

    public int getPeriodCount() {
        return 1;
    }

    /**
     * The index is ignored: every index gives the one period, whereas ExoPlayer's Timeline looks
     * that index up.
     */
    public Period getPeriod(int periodIndex, Period period) {
        period.durationMs = durationMs;
        return period;
    }

    public Window getWindow(int windowIndex, Window window) {
        window.durationMs = durationMs;
        window.isSeekable = true;
        window.isDynamic = false;
        return window;
    }

    public static final class Period {
        long durationMs;

        public long getDurationMs() {
            return durationMs;
        }
    }

    public static final class Window {
        public boolean isSeekable;
        public boolean isDynamic;
        long durationMs;

        public long getDurationMs() {
            return durationMs;
        }
    }
}
