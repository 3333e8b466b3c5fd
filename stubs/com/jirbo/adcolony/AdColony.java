// Stand-in for the AdColony SDK's main entry point: configure, zones, listeners.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {

    /**
     * Set only by a test: zones still report an ad, but every show attempt finishes not shown
     * (no fill) without starting.
     */
    public static boolean noFill;

    private static final List<String> zones = new ArrayList<String>();
    private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<AdColonyAdAvailabilityListener>();
    private static boolean available;

    /**
     * Configures the SDK for the given zones; this drops the listeners of an earlier
     * configuration. The zones become available shortly after (on the main looper), and the
     * availability listeners hear of it.
     */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        zones.clear();
        zones.addAll(Arrays.asList(zoneIds));
        listeners.clear();
        available = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                available = true;
                for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(listeners)) {
                    for (String zone : zones) {
                        listener.onAdColonyAdAvailabilityChange(true, zone);
                    }
                }
            }
        });
    }

    /** Adds an availability listener. */
    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Resume: the activity is in front again. */
    public static void resume(Activity activity) {
    }

    /** Pause. */
    public static void pause() {
    }

    /** Zone status: "active" once the zone has an ad, "loading" before, "invalid" when unknown. */
    public static String statusForZone(String zoneId) {
        if (!zones.contains(zoneId)) {
            return "invalid";
        }
        return available ? "active" : "loading";
    }
}
