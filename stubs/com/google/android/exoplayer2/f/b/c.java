// Stand-in for ExoPlayer's DashMediaSource (.mpd).
package com.google.android.exoplayer2.f.b;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.f.a_2;
import com.google.android.exoplayer2.f.h;

public class c implements h {

    public c(Uri uri, com.google.android.exoplayer2.i.f.a_2 manifestDataSourceFactory, f.a_2 chunkSourceFactory,
             Handler eventHandler, a_2 eventListener) {
    }
}
