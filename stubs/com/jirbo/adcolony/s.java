// Stand-in for the AdColony SDK's video ad (obfuscated name s): plays a fake ad in one zone.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class s extends g {

    private final String zoneId;
    private i listener;

    public s(String zoneId) {
        this.zoneId = zoneId;
    }

    /** Sets the listener for this ad. */
    public s a(i listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the ad: reports started, then the attempt finished as shown. With f.noFill, or when
     * the zone has no ad, the attempt finishes not shown and nothing starts.
     */
    public void j() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (f.noFill || !"active".equals(f.e(zoneId))) {
                    noFill = true;
                    shown = false;
                    if (listener != null) {
                        listener.onAdColonyAdAttemptFinished(s.this);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onAdColonyAdStarted(s.this);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        shown = true;
                        if (listener != null) {
                            listener.onAdColonyAdAttemptFinished(s.this);
                        }
                    }
                });
            }
        });
    }
}
