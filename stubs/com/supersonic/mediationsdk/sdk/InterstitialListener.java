// Stand-in for the Supersonic SDK's InterstitialListener: interstitial events.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface InterstitialListener {
    void onInterstitialInitSuccess();
    void onInterstitialReady();
    void onInterstitialInitFailed(SupersonicError error);
    void onInterstitialLoadFailed(SupersonicError error);
    void onInterstitialOpen();
    void onInterstitialClose();
    void onInterstitialShowSuccess();
    void onInterstitialShowFailed(SupersonicError error);
    void onInterstitialClick();
}
