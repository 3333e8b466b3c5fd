// Stand-in for ExoPlayer's DefaultSsChunkSource: only its factory is used.
package com.google.android.exoplayer2.source.smoothstreaming;

public class DefaultSsChunkSource {

    public static final class Factory {
        public Factory(com.google.android.exoplayer2.i.f.a_2 dataSourceFactory) {
        }
    }
}
