// Stand-in for ExoPlayer's MappingTrackSelector: holds its listeners; the stand-in selects no tracks.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

public abstract class MappingTrackSelector {
    /**
     * Listeners are kept but are never told of track changes.
     */
    private final List<EventListener> listeners = new ArrayList<>();

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public interface EventListener {
        void onTracksChanged(TrackInfo trackInfo);
    }

    public static final class TrackInfo {
        public int rendererCount;

        /**
         * Returns an empty array (length 0) for any index.
         */
        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return new TrackGroupArray();
        }

        public TrackSelection getTrackSelection(int rendererIndex) {
            return null;
        }

        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            return 0;
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return 0;
        }

        public TrackGroupArray getUnassociatedTrackGroups() {
            return new TrackGroupArray();
        }
    }
}
