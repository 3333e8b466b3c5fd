// Stand-in for ExoPlayer's DataSource: only its factory interface is used.
package com.google.android.exoplayer2.i;

public interface f {

    interface a_2 {
    }
}
