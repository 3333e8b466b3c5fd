// Stand-in for ExoPlayer's ExoPlaybackException: a playback error with its type and renderer cause.
package com.google.android.exoplayer2;

public class d_2 extends Exception {
    public int a;

    public Exception a() {
        return getCause() instanceof Exception ? (Exception) getCause() : null;
    }
}
