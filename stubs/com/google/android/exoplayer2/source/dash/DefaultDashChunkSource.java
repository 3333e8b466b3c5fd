// Stand-in for ExoPlayer's DefaultDashChunkSource: only its factory is used.
package com.google.android.exoplayer2.source.dash;

public class DefaultDashChunkSource {

    public static final class Factory {
        public Factory(com.google.android.exoplayer2.i.f.a_2 dataSourceFactory) {
        }
    }
}
