// Stand-in for ExoPlayer's TrackGroupArray: length is the number of groups.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
    public int length;

    public TrackGroup get(int index) {
        return null;
    }
}
