// Stand-in for ExoPlayer's GEOB ID3 frame: a is the MIME type, b the file name, c the description.
package com.google.android.exoplayer2.e.a;

public class c extends e {
    public String a;
    public String b;
    public String c;
}
