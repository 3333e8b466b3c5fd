// Stand-in for ExoPlayer's TrackGroupArray: a is the number of groups.
package com.google.android.exoplayer2.f;

public class m {
    public int a;

    public l a(int index) {
        return null;
    }
}
