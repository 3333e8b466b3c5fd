// Stand-in for ExoPlayer's ApicFrame (APIC ID3 frame).
package com.google.android.exoplayer2.metadata.id3;

public class ApicFrame extends Id3Frame {
    public String mimeType;
    public String description;
}
