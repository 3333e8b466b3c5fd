// Stand-in for ExoPlayer's TrackSelection.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

/**
 * This stub declares only indexOf and getTrackGroup, while ExoPlayer's TrackSelection also
 * declares methods such as length and getFormat.
 */
public interface TrackSelection {
    int indexOf(int indexInTrackGroup);

    TrackGroup getTrackGroup();
}
