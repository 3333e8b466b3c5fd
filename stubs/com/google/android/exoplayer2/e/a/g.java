// Stand-in for ExoPlayer's COMM ID3 frame: a is the description.
package com.google.android.exoplayer2.e.a;

public class g extends e {
    public String a;
}
