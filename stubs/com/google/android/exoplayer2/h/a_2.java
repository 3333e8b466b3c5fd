// Stand-in for ExoPlayer's AdaptiveTrackSelection: only its factory is used.
package com.google.android.exoplayer2.h;

import com.google.android.exoplayer2.i.k;

public class a_2 {

    public static final class a_3 {
        public a_3(k bandwidthMeter) {
        }
    }
}
