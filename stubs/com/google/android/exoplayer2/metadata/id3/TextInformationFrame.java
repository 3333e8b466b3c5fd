// Stand-in for ExoPlayer's TextInformationFrame (text information ID3 frame).
package com.google.android.exoplayer2.metadata.id3;

public class TextInformationFrame extends Id3Frame {
    public String description;
}
