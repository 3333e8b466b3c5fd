// Stand-in for ExoPlayer's DefaultTrackSelector.
package com.google.android.exoplayer2.h;

import android.os.Handler;

public class c extends e {

    public c(Handler eventHandler, com.google.android.exoplayer2.h.a_2.a_3 adaptiveTrackSelectionFactory) {
    }
}
