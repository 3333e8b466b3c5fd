// Stand-in for ExoPlayer's ExoPlayerFactory: builds the stand-in player.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.h.e;

public final class f_2 {

    public static o a(Context context, e trackSelector, c_2 loadControl, Object drmSessionManager,
                      boolean preferExtensionDecoders) {
        return new o();
    }
}
