// Stand-in for ExoPlayer's AudioRendererEventListener.
package com.google.android.exoplayer2.a;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.b.d;

public interface c {
    void a(d counters);

    void a(int audioSessionId);

    void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void a(Format format);

    void b(d counters);

    void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
}
