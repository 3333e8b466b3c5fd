// Stand-in for ExoPlayer's HttpDataSource: only its factory interface is used.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource {

    interface Factory {
    }
}
