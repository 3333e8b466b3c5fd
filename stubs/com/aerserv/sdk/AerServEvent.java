// Stand-in for the AerServ SDK's AerServEvent: the events an interstitial reports.
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY,
    AD_LOADED,
    AD_FAILED,
    VIDEO_COMPLETED,
    VC_REWARDED,
    AD_COMPLETED,
    AD_DISMISSED
}
