// Stand-in for ExoPlayer's TXXX ID3 frame: a is the description, b the value.
package com.google.android.exoplayer2.e.a;

public class h extends e {
    public String a;
    public String b;
}
