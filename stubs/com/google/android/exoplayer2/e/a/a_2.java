// Stand-in for ExoPlayer's APIC ID3 frame: a is the MIME type, b the description.
package com.google.android.exoplayer2.e.a;

public class a_2 extends e {
    public String a;
    public String b;
}
