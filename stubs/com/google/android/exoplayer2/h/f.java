// Stand-in for ExoPlayer's TrackSelection.
package com.google.android.exoplayer2.h;

import com.google.android.exoplayer2.f.l;

public interface f {
    int c(int indexInTrackGroup);

    l d();
}
