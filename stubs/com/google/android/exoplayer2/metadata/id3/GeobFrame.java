// Stand-in for ExoPlayer's GeobFrame (GEOB ID3 frame).
package com.google.android.exoplayer2.metadata.id3;

public class GeobFrame extends Id3Frame {
    public String mimeType;
    public String filename;
    public String description;
}
