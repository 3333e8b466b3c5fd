// Stand-in for ExoPlayer's ExtractorMediaSource (plain media files).
package com.google.android.exoplayer2.f;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.c.c_2;

import java.io.IOException;

public class f implements h {

    public f(Uri uri, com.google.android.exoplayer2.i.f.a_2 dataSourceFactory, c_2 extractorsFactory,
             Handler eventHandler, a_2 eventListener) {
    }

    // Event listener.
    public interface a_2 {
        void a(IOException error);
    }
}
