// Stand-in for ExoPlayer's DataSpec.
package com.google.android.exoplayer2.upstream;

public class DataSpec {
}
