// Stand-in for ExoPlayer's Id3Frame: e is the frame id.
package com.google.android.exoplayer2.e.a;

public class e {
    public String e;
}
