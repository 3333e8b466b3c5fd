// Stand-in for the Supersonic SDK's SupersonicFactory: hands out the SDK object.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {

    /** Each call hands out a fresh instance, so no listener or state carries over between screens. */
    public static Supersonic getInstance() {
        return new Supersonic();
    }
}
