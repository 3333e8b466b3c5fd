// Stand-in for ExoPlayer's HlsMediaSource (.m3u8).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;

public class HlsMediaSource implements MediaSource {

    public HlsMediaSource(Uri uri, com.google.android.exoplayer2.i.f.a_2 dataSourceFactory, Handler eventHandler,
                          AdaptiveMediaSourceEventListener eventListener) {
    }
}
