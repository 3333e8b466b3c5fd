// Stand-in for the AerServ SDK's AerServInterstitial: a fake interstitial, no network.
package com.aerserv.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AerServInterstitial {

    /** Set only by a test: loading then fails with AD_FAILED. */
    public static boolean noFill;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AerServConfig config;
    private boolean loaded;
    private boolean killed;

    /** With preload on, loads at once and reports PRELOAD_READY (or AD_FAILED). */
    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.preload) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (noFill) {
                        send(AerServEvent.AD_FAILED);
                    } else {
                        loaded = true;
                        send(AerServEvent.PRELOAD_READY);
                    }
                }
            });
        }
    }

    /**
     * Shows the ad: AD_LOADED, VIDEO_COMPLETED, AD_COMPLETED, then AD_DISMISSED; only AD_FAILED
     * when it cannot be filled.
     */
    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noFill || (config.preload && !loaded)) {
                    send(AerServEvent.AD_FAILED);
                    return;
                }
                loaded = false;
                send(AerServEvent.AD_LOADED);
                post(AerServEvent.VIDEO_COMPLETED);
                post(AerServEvent.AD_COMPLETED);
                post(AerServEvent.AD_DISMISSED);
            }
        });
    }

    public void pause() {
    }

    /** No event arrives after this. */
    public void kill() {
        killed = true;
    }

    private void post(final AerServEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                send(event);
            }
        });
    }

    private void send(AerServEvent event) {
        if (killed || config.listener == null) {
            return;
        }
        List<Object> params = new ArrayList<Object>();
        if (event == AerServEvent.AD_FAILED) {
            params.add("No fill");
        }
        config.listener.onAerServEvent(event, params);
    }
}
