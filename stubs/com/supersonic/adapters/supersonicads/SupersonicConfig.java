// Stand-in for the Supersonic SDK's SupersonicConfig: global offerwall settings.
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {

    private static final SupersonicConfig config = new SupersonicConfig();

    private boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return config;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }
}
