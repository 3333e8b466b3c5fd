// Stand-in for the YouTube player API's player interface and its nested listener, provider and enum types.
package com.google.android.youtube.player;

public interface c {

    void a();                 // play

    void b();                 // pause

    boolean c();              // is playing

    int d();                  // current time in ms

    int e();                  // duration in ms

    void a(int millis);       // seek

    void a(String videoId);   // load and play

    void a(boolean fullscreen);

    void b(int controlFlags);

    void a(f style);

    void a(b_2 listener);

    void a(d listener);

    void a(e listener);

    void a(g listener);

    // Provider: initializes a player.
    interface h {
        void a(String developerKey, c_2 listener);
    }

    // Initialized listener.
    interface c_2 {
        void initPlayer(h provider, c player, boolean wasRestored);

        void a(h provider, com.google.android.youtube.player.b_2 result);
    }

    // Fullscreen listener.
    interface b_2 {
        void setFullscreen(boolean fullscreen);
    }

    // Playback events.
    interface d {
        void a();                 // playing

        void b();                 // paused

        void c();                 // stopped

        void a(boolean buffering);

        void a(int newPositionMillis);
    }

    // Player state changes.
    interface e {
        void a();                 // loading

        void a(String videoId);   // loaded

        void b();                 // ad started

        void c();                 // video started

        void d();                 // video ended

        void a(a_2 reason);       // error
    }

    // Playlist events.
    interface g {
        void a();                 // next

        void b();                 // previous

        void c();                 // playlist ended
    }

    enum f {
        CHROMELESS
    }

    enum a_2 {
        UNEXPECTED_SERVICE_DISCONNECTION
    }
}
