// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    /**
     * Both arguments are discarded here.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    }
}
