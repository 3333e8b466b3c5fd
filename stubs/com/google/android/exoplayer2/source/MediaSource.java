// Stand-in for ExoPlayer's MediaSource: the stand-in player plays any source the same way.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
