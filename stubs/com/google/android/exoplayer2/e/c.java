// Stand-in for ExoPlayer's MetadataRenderer: only its output interface is used.
package com.google.android.exoplayer2.e;

public class c {

    public interface a_2<T> {
        void a(T metadata);
    }
}
