// Stand-in for ExoPlayer's VideoRendererEventListener.
package com.google.android.exoplayer2.k;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.b.d;

public interface e {
    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void a(Surface surface);

    void c(d counters);

    void b(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void b(Format format);

    void d(d counters);

    void a(int count, long elapsedMs);
}
