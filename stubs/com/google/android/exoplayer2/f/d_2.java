// Stand-in for ExoPlayer's ConcatenatingMediaSource.
package com.google.android.exoplayer2.f;

public class d_2 implements h {

    public d_2(h... mediaSources) {
    }
}
