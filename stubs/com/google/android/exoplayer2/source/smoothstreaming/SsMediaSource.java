// Stand-in for ExoPlayer's SsMediaSource (SmoothStreaming, .ism).
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class SsMediaSource implements MediaSource {

    /**
     * All arguments are discarded and no manifest is loaded, unlike in ExoPlayer.
     */
    public SsMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory,
                         DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                         AdaptiveMediaSourceEventListener eventListener) {
    }
}
