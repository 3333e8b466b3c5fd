/*
 * Lazily creates one RequestManager and, through it, one Volley queue on the application context
 * using HurlStack. Both getters are synchronized, so concurrent first calls still create one of
 * each.
 */
package app.pelritix.util;

import app.pelritix.JustRewardApplication;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue, created on first use.
 */
public class RequestManager {

    private static RequestManager instance;

    private RequestQueue requestQueue;

    private RequestManager() {
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created on the first request and then reused for every later call.
            requestQueue = Volley.newRequestQueue(JustRewardApplication.getInstance(), new HurlStack());
        }
        return requestQueue;
    }
}
