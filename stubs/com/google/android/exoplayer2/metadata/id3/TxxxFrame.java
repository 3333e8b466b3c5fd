// Stand-in for ExoPlayer's TxxxFrame (TXXX ID3 frame).
package com.google.android.exoplayer2.metadata.id3;

public class TxxxFrame extends Id3Frame {
    public String description;
    public String value;
}
