// Stand-in for ExoPlayer's MediaCodecRenderer: only its decoder initialization exception is used.
package com.google.android.exoplayer2.d;

public class b_2 {

    // Decoder initialization exception: a is the MIME type, b whether a secure decoder was needed,
    // c the decoder name.
    public static class a_2 extends Exception {
        public String a;
        public boolean b;
        public String c;
    }
}
