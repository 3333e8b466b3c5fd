// Stand-in for ExoPlayer's PlaybackControlView: an empty FrameLayout and its visibility listener.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlaybackControlView extends FrameLayout {

    public PlaybackControlView(Context context) {
        super(context);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
