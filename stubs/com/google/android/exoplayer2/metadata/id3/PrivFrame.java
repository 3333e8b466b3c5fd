// Stand-in for ExoPlayer's PrivFrame (PRIV ID3 frame).
package com.google.android.exoplayer2.metadata.id3;

public class PrivFrame extends Id3Frame {
    public String owner;
}
