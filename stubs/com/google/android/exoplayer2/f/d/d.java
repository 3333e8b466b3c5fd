// Stand-in for ExoPlayer's SsMediaSource (SmoothStreaming, .ism).
package com.google.android.exoplayer2.f.d;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.f.h;

public class d implements h {

    public d(Uri uri, com.google.android.exoplayer2.i.f.a_2 manifestDataSourceFactory, a_2.a_3 chunkSourceFactory,
             Handler eventHandler, com.google.android.exoplayer2.f.a_2 eventListener) {
    }
}
