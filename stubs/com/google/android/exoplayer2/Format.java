// Stand-in for ExoPlayer's Format: the media format fields the event logger prints.
package com.google.android.exoplayer2;

public class Format {
    public String id;
    public int bitrate = -1;
    public String sampleMimeType;
    public int width = -1;
    public int height = -1;
    public float frameRate = -1.0F;
    public int channelCount = -1;
    public int sampleRate = -1;
    public String language;
}
