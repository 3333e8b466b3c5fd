// Stand-in for the AdColony SDK's main entry point (obfuscated name f): configure, zones, listeners.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class f {

    /**
     * Set only by a test: zones still report an ad, but every show attempt finishes not shown
     * (no fill) without starting.
     */
    public static boolean noFill;

    private static final List<String> zones = new ArrayList<String>();
    private static final List<h> listeners = new ArrayList<h>();
    private static boolean available;

    /**
     * Configures the SDK for the given zones; this drops the listeners of an earlier
     * configuration. The zones become available shortly after (on the main looper), and the
     * availability listeners hear of it.
     */
    public static void a(Activity activity, String clientOptions, String appId, String... zoneIds) {
        zones.clear();
        zones.addAll(Arrays.asList(zoneIds));
        listeners.clear();
        available = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                available = true;
                for (h listener : new ArrayList<h>(listeners)) {
                    for (String zone : zones) {
                        listener.onAdColonyAdAvailabilityChange(true, zone);
                    }
                }
            }
        });
    }

    /** Adds an availability listener. */
    public static void a(h listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Resume: the activity is in front again. */
    public static void a(Activity activity) {
    }

    /** Pause. */
    public static void c() {
    }

    /** Zone status: "active" once the zone has an ad, "loading" before, "invalid" when unknown. */
    public static String e(String zoneId) {
        if (!zones.contains(zoneId)) {
            return "invalid";
        }
        return available ? "active" : "loading";
    }
}
