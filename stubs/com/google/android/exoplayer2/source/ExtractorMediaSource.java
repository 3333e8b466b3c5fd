// Stand-in for ExoPlayer's ExtractorMediaSource (plain media files).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public class ExtractorMediaSource implements MediaSource {

    /**
     * All arguments are discarded, so onLoadError never fires, unlike in ExoPlayer.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
    }

    public interface EventListener {
        void onLoadError(IOException error);
    }
}
