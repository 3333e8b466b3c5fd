// Stand-in for ExoPlayer's DefaultLoadControl: nothing to control.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
