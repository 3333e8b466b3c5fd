// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory.
package com.google.android.exoplayer2.i;

public class o implements q.a_2 {

    public o(String userAgent, k bandwidthMeter) {
    }
}
