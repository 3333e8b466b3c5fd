// Stand-in for the MoPub SDK's MoPubInterstitial: loads and shows a fake interstitial, no network.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

    /** Set only by a test: every load then fails with NETWORK_NO_FILL. */
    public static boolean noFill;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Reports loaded (or failed with noFill) on the main looper. */
    public void load() {
        post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NETWORK_NO_FILL);
                } else {
                    ready = true;
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /** Shows the loaded ad: reports shown, then dismissed. Returns false when nothing is loaded. */
    public boolean show() {
        if (!isReady()) {
            return false;
        }
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialShown(MoPubInterstitial.this);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }

    /** No callback arrives after this. */
    public void destroy() {
        destroyed = true;
        ready = false;
    }

    private void post(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    callback.run();
                }
            }
        });
    }
}
