// Stand-in for ExoPlayer's MediaCodecUtil: only its decoder query exception is used.
package com.google.android.exoplayer2.mediacodec;

public class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
    }
}
