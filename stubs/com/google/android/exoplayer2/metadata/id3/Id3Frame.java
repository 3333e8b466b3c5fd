// Stand-in for ExoPlayer's Id3Frame.
package com.google.android.exoplayer2.metadata.id3;

public class Id3Frame {
    public String id;
}
