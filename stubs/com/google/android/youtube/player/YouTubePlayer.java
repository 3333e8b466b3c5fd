// Stand-in for the YouTube player API's player interface and its nested listener, provider and enum types.
package com.google.android.youtube.player;

/**
 * Declares only part of the library's player interface; for instance PlayerStyle here has only
 * CHROMELESS and ErrorReason only one value, while the library also has DEFAULT, MINIMAL and many
 * error reasons.
 */
public interface YouTubePlayer {

    void play();

    void pause();

    boolean isPlaying();

    int getCurrentTimeMillis();

    int getDurationMillis();

    void seekToMillis(int millis);

    void loadVideo(String videoId);   // load and play

    void setFullscreen(boolean fullscreen);

    void setFullscreenControlFlags(int controlFlags);

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaylistEventListener(PlaylistEventListener listener);

    // Provider: initializes a player.
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    // Initialized listener.
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    // Fullscreen listener.
    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    // Playback events.
    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean buffering);

        void onSeekTo(int newPositionMillis);
    }

    // Player state changes.
    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    // Playlist events.
    interface PlaylistEventListener {
        void onNext();

        void onPrevious();

        void onPlaylistEnded();
    }

    enum PlayerStyle {
        CHROMELESS
    }

    enum ErrorReason {
        UNEXPECTED_SERVICE_DISCONNECTION
    }
}
