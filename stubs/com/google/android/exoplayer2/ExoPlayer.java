// Stand-in for ExoPlayer's ExoPlayer interface: only its event listener is used.
package com.google.android.exoplayer2;

public interface ExoPlayer {

    // States: 1 idle, 2 buffering, 3 ready, 4 ended.
    interface EventListener {
        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPositionDiscontinuity();

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onPlayerError(ExoPlaybackException error);
    }
}
