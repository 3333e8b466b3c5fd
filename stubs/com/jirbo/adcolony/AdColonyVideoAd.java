// Stand-in for the AdColony SDK's video ad: plays a fake ad in one zone.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyVideoAd extends AdColonyAd {

    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    /** Sets the listener for this ad. */
    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the ad: reports started, then the attempt finished as shown. With AdColony.noFill, or when
     * the zone has no ad, the attempt finishes not shown and nothing starts.
     */
    public void show() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AdColony.noFill || !"active".equals(AdColony.statusForZone(zoneId))) {
                    noFill = true;
                    shown = false;
                    if (listener != null) {
                        listener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onAdColonyAdStarted(AdColonyVideoAd.this);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        shown = true;
                        if (listener != null) {
                            listener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
                        }
                    }
                });
            }
        });
    }
}
