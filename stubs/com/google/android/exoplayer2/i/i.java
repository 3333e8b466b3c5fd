// Stand-in for ExoPlayer's DataSpec.
package com.google.android.exoplayer2.i;

public class i {
}
