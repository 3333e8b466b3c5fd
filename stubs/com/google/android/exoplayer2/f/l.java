// Stand-in for ExoPlayer's TrackGroup: a is the number of formats.
package com.google.android.exoplayer2.f;

import com.google.android.exoplayer2.Format;

public class l {
    public int a;

    public Format a(int index) {
        return null;
    }
}
