// Stand-in for the Vungle SDK's VunglePub: init, listeners and a fake ad play, no network.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {

    /** Set only by a test: no ad ever becomes playable, and init and playAd report it unavailable. */
    public static boolean noFill;

    private static final int VIDEO_MILLIS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private boolean playable;

    /** Each call hands out a fresh instance, so no listener or state carries over between screens. */
    public static VunglePub getInstance() {
        return new VunglePub();
    }

    /** Starts fetching an ad; playability (or unavailability) arrives on the main looper. */
    public boolean init(Context context, String appId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    for (EventListener listener : copy()) {
                        listener.onAdUnavailable("No ad available");
                    }
                    return;
                }
                playable = true;
                for (EventListener listener : copy()) {
                    listener.onAdPlayableChanged(true);
                }
            }
        });
        return true;
    }

    /** Replaces the listeners. */
    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** Plays the ad to the end: start, a complete view, end. Unavailable when nothing is playable. */
    public void playAd(AdConfig config) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noFill || !playable) {
                    for (EventListener listener : copy()) {
                        listener.onAdUnavailable("No ad available");
                    }
                    return;
                }
                playable = false;
                for (EventListener listener : copy()) {
                    listener.onAdStart();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (EventListener listener : copy()) {
                            listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
                            listener.onAdEnd(true);
                        }
                    }
                });
            }
        });
    }

    private List<EventListener> copy() {
        return new ArrayList<EventListener>(listeners);
    }
}
