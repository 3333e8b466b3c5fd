// Stand-in for ExoPlayer's MediaCodecRenderer: only its decoder initialization exception is used.
package com.google.android.exoplayer2.mediacodec;

public class MediaCodecRenderer {

    public static class DecoderInitializationException extends Exception {
        public String mimeType;
        public boolean secureDecoderRequired;
        public String decoderName;
    }
}
