// Stand-in for ExoPlayer's HlsMediaSource (.m3u8).
package com.google.android.exoplayer2.f.c;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.f.a_2;
import com.google.android.exoplayer2.f.h;

public class e implements h {

    public e(Uri uri, com.google.android.exoplayer2.i.f.a_2 dataSourceFactory, Handler eventHandler,
             a_2 eventListener) {
    }
}
