// Stand-in for ExoPlayer's ExoPlayer interface: only its event listener is used.
package com.google.android.exoplayer2;

public interface e_2 {

    // Player event listener. States: 1 idle, 2 buffering, 3 ready, 4 ended.
    interface a_2 {
        void a(boolean isLoading);

        void a(boolean playWhenReady, int playbackState);

        void g_();

        void a(p timeline, Object manifest);

        void a(d_2 error);
    }
}
