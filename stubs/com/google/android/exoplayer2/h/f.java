// Stand-in for ExoPlayer's TrackSelection.
package com.google.android.exoplayer2.h;

import com.google.android.exoplayer2.source.TrackGroup;

public interface f {
    int c(int indexInTrackGroup);

    TrackGroup d();
}
