// Stand-in for ExoPlayer's ExoPlaybackException: a playback error with its type and renderer cause.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public int type;

    public Exception getRendererException() {
        return getCause() instanceof Exception ? (Exception) getCause() : null;
    }
}
