/*
 * Process-wide singleton that sets up the Twitter, Crashlytics and Digits kits through Fabric,
 * owns the UserPreferences used across the app, and builds a Volley ImageLoader on first use,
 * backed by an in-memory bitmap cache. getInstance works from attachBaseContext onward, but
 * getUserPrefs returns null until onCreate has run.
 */
package app.pelritix;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.util.LruCache;

import app.pelritix.util.UserPreferences;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.digits.sdk.android.Digits;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.ImageLoader;
import com.mopub.volley.toolbox.Volley;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

public class JustRewardApplication extends MultiDexApplication {

    private static JustRewardApplication instance;
    private ImageLoader imageLoader;
    private UserPreferences userPrefs;

    /**
     * Cache budget in kilobytes, one fifth of the maximum heap. With a 256 MB heap: 268435456 /
     * 1024 = 262144 KB, and / 5 = 52428 KB. sizeOf also counts in kilobytes, so the units match.
     */
    private final static int maxCacheSize = (int) ((Runtime.getRuntime().maxMemory() / 1024) / 5);


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here, before onCreate runs, so getInstance already returns this instance during
        // onCreate.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Twitter SDK
        TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));

        // Set up Crashlytics
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
        Crashlytics crashlytics = new Crashlytics.Builder().core(core).build();
        Fabric.with(this, new TwitterCore(authConfig), crashlytics, new Digits());

        userPrefs = new UserPreferences(getApplicationContext());
    }

    public static JustRewardApplication getInstance() {
        return instance;
    }

    public UserPreferences getUserPrefs() {
        return userPrefs;
    }

    /**
     * Created on first use with its own request queue and the size-limited cache, then reused for
     * every later call.
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(Volley.newRequestQueue(this, new HurlStack()), new BitmapLruCache(maxCacheSize));
        }
        return imageLoader;
    }


    public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Weighs each entry in kilobytes, matching the kilobyte budget passed to the
            // constructor.
            return value.getByteCount() / 1024;
        }

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public Bitmap getBitmap(String completeUrl) {
            return this.get(completeUrl);
        }

        @Override
        public void putBitmap(String completeUrl, Bitmap bitmap) {
            this.put(completeUrl, bitmap);
        }
    }
}
