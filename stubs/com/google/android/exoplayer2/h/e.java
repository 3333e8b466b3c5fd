// Stand-in for ExoPlayer's TrackSelector (mapping): holds its listeners; the stand-in selects no tracks.
package com.google.android.exoplayer2.h;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

public abstract class e {
    private final List<a_2> listeners = new ArrayList<>();

    public void a(a_2 listener) {
        listeners.add(listener);
    }

    // Listener for track selection changes.
    public interface a_2 {
        void a(c trackInfo);
    }

    // Mapped track info: a is the number of renderers.
    public static final class c {
        public int a;

        public TrackGroupArray a(int rendererIndex) {
            return new TrackGroupArray();
        }

        public f b(int rendererIndex) {
            return null;
        }

        public int a(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            return 0;
        }

        public int a(int rendererIndex, int groupIndex, int trackIndex) {
            return 0;
        }

        public TrackGroupArray a() {
            return new TrackGroupArray();
        }
    }
}
