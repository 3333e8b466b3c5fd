// Stand-in for ExoPlayer's TrackGroup: length is the number of formats.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public class TrackGroup {
    public int length;

    public Format getFormat(int index) {
        return null;
    }
}
