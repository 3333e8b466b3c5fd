// Stand-in for ExoPlayer's MetadataRenderer: only its output interface is used.
package com.google.android.exoplayer2.metadata;

public class MetadataRenderer {

    public interface Output<T> {
        void onMetadata(T metadata);
    }
}
