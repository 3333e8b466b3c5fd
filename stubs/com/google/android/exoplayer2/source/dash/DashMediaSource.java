// Stand-in for ExoPlayer's DashMediaSource (.mpd).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;

public class DashMediaSource implements MediaSource {

    public DashMediaSource(Uri uri, com.google.android.exoplayer2.i.f.a_2 manifestDataSourceFactory,
                           DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                           AdaptiveMediaSourceEventListener eventListener) {
    }
}
