// Stand-in for the Vungle SDK's EventListener: ad availability and playback events.
package com.vungle.publisher;

public interface EventListener {
    void onVideoView(boolean isComplete, int watchedMillis, int playDurationMilliSeconds);
    void onAdStart();
    void onAdEnd(boolean completedView);
    void onAdPlayableChanged(boolean isAdPlayable);
    void onAdUnavailable(String reason);
}
