// Stand-in for ExoPlayer's Format: the media format fields the event logger prints.
package com.google.android.exoplayer2;

public class Format {
    public String a;        // id
    public int b = -1;      // bitrate
    public String e;        // sample MIME type
    public int i = -1;      // width
    public int j = -1;      // height
    public float k = -1.0F; // frame rate
    public int p = -1;      // channel count
    public int q = -1;      // sample rate
    public String w;        // language
}
