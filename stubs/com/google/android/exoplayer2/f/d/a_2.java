// Stand-in for ExoPlayer's DefaultSsChunkSource: only its factory is used.
package com.google.android.exoplayer2.f.d;

public class a_2 {

    public static final class a_3 {
        public a_3(com.google.android.exoplayer2.i.f.a_2 dataSourceFactory) {
        }
    }
}
