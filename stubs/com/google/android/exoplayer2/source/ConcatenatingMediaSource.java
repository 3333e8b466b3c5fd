// Stand-in for ExoPlayer's ConcatenatingMediaSource.
package com.google.android.exoplayer2.source;

public class ConcatenatingMediaSource implements MediaSource {

    /**
     * The sources are discarded, unlike in ExoPlayer.
     */
    public ConcatenatingMediaSource(MediaSource... mediaSources) {
    }
}
