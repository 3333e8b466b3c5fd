// Stand-in for ExoPlayer's DecoderCounters.
package com.google.android.exoplayer2.b;

public class d {
}
