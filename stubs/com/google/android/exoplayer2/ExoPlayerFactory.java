// Stand-in for ExoPlayer's ExoPlayerFactory: builds the stand-in player.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
                                                    DefaultLoadControl loadControl, Object drmSessionManager,
                                                    boolean preferExtensionDecoders) {
        // All arguments are ignored; ExoPlayer builds the player from them.
        return new SimpleExoPlayer();
    }
}
