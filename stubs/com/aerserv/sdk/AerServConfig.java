// Stand-in for the AerServ SDK's AerServConfig: placement, listener and preload settings.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {

    AerServEventListener listener;
    boolean preload;

    public AerServConfig(Context context, String placement) {
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    /**
     * Unlike the AerServ SDK, this stub ignores the load timeout.
     */
    public AerServConfig setTimeout(int timeoutMillis) {
        return this;
    }
}
