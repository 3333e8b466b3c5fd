// Stand-in for ExoPlayer's MediaCodecUtil: only its decoder query exception is used.
package com.google.android.exoplayer2.d;

public class d {

    public static class b_2 extends Exception {
    }
}
