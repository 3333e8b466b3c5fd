// Stand-in for ExoPlayer's PRIV ID3 frame: a is the owner.
package com.google.android.exoplayer2.e.a;

public class f extends e {
    public String a;
}
