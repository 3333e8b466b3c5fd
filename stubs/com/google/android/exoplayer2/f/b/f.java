// Stand-in for ExoPlayer's DefaultDashChunkSource: only its factory is used.
package com.google.android.exoplayer2.f.b;

public class f {

    public static final class a_2 {
        public a_2(com.google.android.exoplayer2.i.f.a_2 dataSourceFactory) {
        }
    }
}
