// Stand-in for the AerServ SDK's AerServEventListener: receives an interstitial's events.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List params);
}
